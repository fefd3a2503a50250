/*
 * Serializable contact entry whose natural ordering looks only at onLineState. onLineState starts
 * at 0, defenceState at 2 and userPassword as an empty string.
 */
package com.pelbeto.data;

import java.io.Serializable;

public class Contact  implements Serializable,Comparable {
    public int id;
    public String contactId;//设备id
    public String contactName;//名称
    public String contactPassword;//密码
    public int contactType;//设备类型
    public String activeUser;//活动用户
    public int messageCount;//留言个数

    public int onLineState = 0;

    public int defenceState = 2;
    public boolean isClickGetDefenceState = false;
    public String userPassword = "";

    // 按在线状态降序排列
    @Override
    public int compareTo(Object another) {
        Contact contact = (Contact) another;
        // A higher onLineState comes first. With this at 0 and another at 1 the result is 1, so
        // this sorts after it. Any argument that is not a Contact throws ClassCastException at the
        // cast above.
        if (contact.onLineState > onLineState) {
            return 1;
        } else if (contact.onLineState < onLineState) {
            return -1;
        } else {
            return 0;
        }
    }
}

/*
 * Left-hand control strip of the monitor screen, with a push-to-talk button, a voice toggle and a
 * screenshot button that each act on the host activity. While talk is held, the host is unmuted
 * and a voice animation plays; releasing it mutes the host again and stops the animation. The
 * context is cast to MonitorActivity or BaseMonitorActivity for these calls, so the fragment needs
 * a MonitorActivity host.
 */
package com.pelbeto.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelbeto.MonitorActivity;
import com.pelbeto.R;
import com.p2p.core.BaseMonitorActivity;

public class MonitorLeftFragment extends Fragment implements View.OnClickListener{
    private ImageView LVoiceAnim;
    private AnimationDrawable VoiceAnim;
    private    LinearLayout llVoiceAnim;
    private Context mContext;

    private ImageView screenShot;
    private ImageView voice;
    private ImageView talk;
    private boolean test = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_monitor_control_left,container,false);
        // The host activity, cast for every control call below.
        mContext = getActivity();
        initUI(view);
        return view;
    }

    private void initUI(View view){
        screenShot = (ImageView) view.findViewById(R.id.iv_monitor_screenshot);
        voice = (ImageView) view.findViewById(R.id.iv_monitor_voice);
        talk = (ImageView) view.findViewById(R.id.iv_monitor_talk);

        llVoiceAnim = (LinearLayout) view.findViewById(R.id.ll_voice_anim);
        LVoiceAnim = (ImageView) view.findViewById(R.id.voice_anim);

        screenShot.setOnClickListener(this);
        voice.setOnClickListener(this);

        final AnimationDrawable drawable = (AnimationDrawable) LVoiceAnim.getDrawable();
        // downx and downy keep the press point across the events of one gesture, so moves are
        // measured from it.
        talk.setOnTouchListener(new View.OnTouchListener() {
            int downx = 0;
            int downy = 0;
            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                int posX = 0;
                int posY = 0;
                switch (event.getAction()) {
                    // Press: remember the position, start the animation, show the pressed image
                    // and unmute the host.
                    case MotionEvent.ACTION_DOWN:
                        Log.i("dxsanimal", "ACTION_DOWN:");
                        posX = (int) event.getX();    // 取得按下时的坐标
                        posY = (int) event.getY();
                        downx = posX;
                        downy = posY;
                        {
                            VoiceAnimStart(view);
                            talk.setImageResource(R.mipmap.monitor_talk_press);
                            ((BaseMonitorActivity)mContext).setMute(false);
                        };
                        break;
                    // Release: restore the image, stop the animation and mute the host again.
                    case MotionEvent.ACTION_UP:
                        talk.setImageResource(R.mipmap.monitor_talk_nomal);
                        VoiceAnimStop();
                        ((BaseMonitorActivity) mContext).setMute(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        int thisX = (int)event.getX();
                        int thisY = (int)event.getY();
                        // Only movement left or up counts. Pressing at (100, 100) and moving to
                        // (93, 100) gives moveX 7 and mutes, while moving to (110, 100) gives -10
                        // and does not. The animation keeps running until release.
                        int moveX = downx - thisX;
                        int moveY = downy - thisY;
                        if(moveX > 5 || moveY > 5) {
                            Log.i("dxsanimal", "声音动画关闭");
                            talk.setImageResource(R.mipmap.monitor_talk_nomal);
                            ((BaseMonitorActivity) mContext).setMute(true);
                            Log.i("wzzl", "去掉声音");
                        }

                        break;
                    default:
                        break;
                }
                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });
    }
 /**
  * Marks the host as talking, then shows and starts the voice frame animation; the drawable is
  * fetched again each time and kept in VoiceAnim for VoiceAnimStop.
  */
 void   VoiceAnimStart(View view){
     ((MonitorActivity)mContext).setIsTalk(true);
     VoiceAnim = (AnimationDrawable) LVoiceAnim.getDrawable();
     llVoiceAnim.setVisibility(View.VISIBLE);
     LVoiceAnim.setVisibility(View.VISIBLE);
     VoiceAnim.start();
 }
    /**
     * Stops the animation if one was started, clears the talk flag and hides the container with
     * INVISIBLE, which keeps its layout space; nulling VoiceAnim makes a second call skip stop().
     */
    public  void   VoiceAnimStop(){
        if(VoiceAnim!=null)
        VoiceAnim.stop();
        ((MonitorActivity)mContext).setIsTalk(false);
        llVoiceAnim.setVisibility(View.INVISIBLE);
        VoiceAnim=null;

    }
    /**
     * Mutes the host when run.
     */
    Runnable mrunnable = new Runnable() {
        @Override
        public void run() {
            ((BaseMonitorActivity)mContext).setMute(true);
        }
    };
    @Override
    public void onClick(View v) {
            switch (v.getId()){
                case R.id.iv_monitor_voice:
                    // Flips the host's mIsVoiceClose flag, then changeVoice applies the new state;
                    // other hosts are skipped.
                    if (mContext instanceof MonitorActivity){
                        ((MonitorActivity) this.mContext).mIsVoiceClose = !((MonitorActivity) mContext).mIsVoiceClose;
                        ((MonitorActivity) this.mContext).changeVoice();
                    }
                    break;
                case R.id.iv_monitor_screenshot:
                    // Only a BaseMonitorActivity host gets the screenshot request, which is made
                    // through MonitorActivity.ScreenShot with -1.
                    if (mContext instanceof BaseMonitorActivity){
                        ((MonitorActivity)mContext).ScreenShot(-1);
                    }
                    break;
            }
    }
}

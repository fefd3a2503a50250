// Stand-in for the image-browser library's picker listener: named as a field type only.
package com.lib.imagebrowser;

public interface ViewPickerListener {
}

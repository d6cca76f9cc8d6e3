/*
 * Plain holder for a window manager, its layout parameters and a floating view.
 */
package app.ads;

import android.view.View;
import android.view.WindowManager;

public class FloatingWindow {
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public View floatView;
}

/*
 * Declares the More callback, which fills extra content around a head title bar.
 */
package com.view;

import android.view.View;
import android.widget.TextView;

public class BaseHead {
    public interface More {
        /**
         * 扩展头标题栏之外的内容
         */
        void initExtend(View container, TextView moreLeftTxt, TextView moreRightTxt);
    }
}

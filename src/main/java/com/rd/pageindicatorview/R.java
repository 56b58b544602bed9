package com.rd.pageindicatorview;

public final class R {
    public static final class attr {
        public static final int piv_animationDuration = 2130772280;
        public static final int piv_animationType = 2130772281;
        public static final int piv_autoVisibility = 2130772276;
        public static final int piv_count = 2130772270;
        public static final int piv_dynamicCount = 2130772271;
        public static final int piv_interactiveAnimation = 2130772279;
        public static final int piv_orientation = 2130772267;
        public static final int piv_padding = 2130772273;
        public static final int piv_radius = 2130772272;
        public static final int piv_rtl_mode = 2130772282;
        public static final int piv_scaleFactor = 2130772275;
        public static final int piv_select = 2130772269;
        public static final int piv_selectedColor = 2130772278;
        public static final int piv_strokeWidth = 2130772274;
        public static final int piv_unselectedColor = 2130772277;
        public static final int piv_viewPager = 2130772268;
    }

    public static final class id {
        public static final int auto = 2131689524;
        public static final int color = 2131689567;
        public static final int drop = 2131689568;
        public static final int fill = 2131689539;
        public static final int horizontal = 2131689565;
        public static final int none = 2131689506;
        public static final int off = 2131689574;
        public static final int on = 2131689575;
        public static final int scale = 2131689569;
        public static final int slide = 2131689570;
        public static final int swap = 2131689571;
        public static final int thinWorm = 2131689572;
        public static final int vertical = 2131689566;
        public static final int worm = 2131689573;
    }

    public static final class styleable {
        public static final int[] PageIndicatorView = {R.attr.piv_orientation, R.attr.piv_viewPager, R.attr.piv_select, R.attr.piv_count, R.attr.piv_dynamicCount, R.attr.piv_radius, R.attr.piv_padding, R.attr.piv_strokeWidth, R.attr.piv_scaleFactor, R.attr.piv_autoVisibility, R.attr.piv_unselectedColor, R.attr.piv_selectedColor, R.attr.piv_interactiveAnimation, R.attr.piv_animationDuration, R.attr.piv_animationType, R.attr.piv_rtl_mode};
        public static final int PageIndicatorView_piv_animationDuration = 13;
        public static final int PageIndicatorView_piv_animationType = 14;
        public static final int PageIndicatorView_piv_autoVisibility = 9;
        public static final int PageIndicatorView_piv_count = 3;
        public static final int PageIndicatorView_piv_dynamicCount = 4;
        public static final int PageIndicatorView_piv_interactiveAnimation = 12;
        public static final int PageIndicatorView_piv_orientation = 0;
        public static final int PageIndicatorView_piv_padding = 6;
        public static final int PageIndicatorView_piv_radius = 5;
        public static final int PageIndicatorView_piv_rtl_mode = 15;
        public static final int PageIndicatorView_piv_scaleFactor = 8;
        public static final int PageIndicatorView_piv_select = 2;
        public static final int PageIndicatorView_piv_selectedColor = 11;
        public static final int PageIndicatorView_piv_strokeWidth = 7;
        public static final int PageIndicatorView_piv_unselectedColor = 10;
        public static final int PageIndicatorView_piv_viewPager = 1;
    }
}

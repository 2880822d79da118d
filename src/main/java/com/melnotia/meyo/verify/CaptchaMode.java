/*
 * Integer codes naming captcha modes; the view turns each code into an SDK mode string.
 */
package com.melnotia.meyo.verify;

class CaptchaMode {
    public static final int SLIDE = 1;
    public static final int SELECT = 2;
    public static final int ICON_SELECT = 3;
    public static final int SEQ_SELECT = 4;
    public static final int SPATIAL_SELECT = 5;
}

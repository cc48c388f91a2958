// Stand-in for Android-Image-Cropper's CropImageView (com.theartofdev.edmodo.cropper): only its Guidelines options.
package com.theartofdev.edmodo.cropper;

public class CropImageView {

    /** When the crop guidelines are shown. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}

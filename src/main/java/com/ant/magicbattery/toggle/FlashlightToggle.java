package com.ant.magicbattery.toggle;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

public class FlashlightToggle {

    private static Camera camera;

    /**
     * Returns true only when the torch was switched on; turning it off always returns false.
     */
    public static boolean setTorch(boolean enable) {
        boolean result = false;
        if (enable) {
            try {
                // A torch that is already on keeps its camera, which can't be opened twice.
                if (camera == null) {
                    camera = Camera.open();
                }
                if (camera != null) {
                    Camera.Parameters ps = camera.getParameters();
                    ps.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    camera.setParameters(ps);
                    // Some devices light the torch only while a preview runs, which needs a
                    // surface, so a dummy texture is supplied.
                    camera.setPreviewTexture(new SurfaceTexture(0));
                    camera.startPreview();
                    result = true;
                }
            } catch (IOException | RuntimeException e) {
                // Camera.open throws RuntimeException when the camera can't be had.
                e.printStackTrace();
            }
        } else {
            // The field is cleared on release, so a second off call finds no camera.
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
        return result;
    }

}

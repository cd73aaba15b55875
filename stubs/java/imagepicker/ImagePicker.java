/*
 * Shows no picker. start builds the result at once from ImagePickerProvider's files, keeping one
 * when single and otherwise up to maxCount (at least 1), then posts the caller's onActivityResult
 * to the main looper, reaching the Activity's protected method by reflection; columns, showCamera
 * and selected ignore their arguments.
 */
package imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the image picker's builder (see ImagePickerProvider). start() shows nothing; right
 * after it the caller's onActivityResult(REQUEST_CODE, RESULT_OK, data) runs (posted), with the picked
 * paths under EXTRA_RESULT: at most maxCount of ImagePickerProvider's files (1 when single). With no
 * files set it answers RESULT_CANCELED and no data, as when the user backs out.
 */
public class ImagePicker {
    public static final int REQUEST_CODE = 201;
    public static final String EXTRA_RESULT = "select_result";

    private PickerOptions options = new PickerOptions();

    public ImagePicker options(PickerOptions options) {
        this.options = options;
        return this;
    }

    public ImagePicker columns(int columns) {
        return this;
    }

    public ImagePicker showCamera(boolean showCamera) {
        return this;
    }

    public ImagePicker single() {
        options.single = true;
        return this;
    }

    public ImagePicker multiple() {
        options.single = false;
        return this;
    }

    public ImagePicker maxCount(int maxCount) {
        options.maxCount = maxCount;
        return this;
    }

    public ImagePicker selected(List<String> paths) {
        return this;
    }

    public ImagePicker build() {
        return this;
    }

    public void start(final Activity activity) {
        final Intent data = result();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Method method = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    method.setAccessible(true);
                    method.invoke(activity, REQUEST_CODE, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    public void start(final Fragment fragment) {
        final Intent data = result();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fragment.onActivityResult(REQUEST_CODE, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
            }
        });
    }

    private Intent result() {
        List<String> files = ImagePickerProvider.getPickedFiles();
        if (files.isEmpty()) {
            return null;
        }
        int count = options.single ? 1 : Math.max(1, options.maxCount);
        ArrayList<String> picked = new ArrayList<>(files.subList(0, Math.min(count, files.size())));
        return new Intent().putExtra(EXTRA_RESULT, picked);
    }
}

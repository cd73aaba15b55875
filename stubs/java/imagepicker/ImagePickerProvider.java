package imagepicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the image picker library the app uses under several names (picker.*, selector.*,
 * imageselector.*, gallery.*, provider.*, imagepickerconfig.*, pickerbuilder.*; not in the first
 * commit and not identifiable among served packages). Nothing is shown: the files "picked" are the
 * ones given to setPickedFiles (by a test or the console), returned through the caller's
 * onActivityResult as the real picker does.
 */
public class ImagePickerProvider {
    private static List<String> pickedFiles = new ArrayList<>();

    public static ImagePicker create() {
        return new ImagePicker();
    }

    /**
     * The files the next pickers return (kept until set again); none means the user backs out.
     */
    public static void setPickedFiles(String... paths) {
        pickedFiles = new ArrayList<>(Arrays.asList(paths));
    }

    static List<String> getPickedFiles() {
        return pickedFiles;
    }
}

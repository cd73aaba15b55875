package imagepicker;

/**
 * Stand-in for the image picker's options (see ImagePickerProvider): how many images, single
 * selection (no crop here).
 */
public class PickerOptions {
    int maxCount = 9;
    boolean single;

    public PickerOptions() {
    }

    public static PickerOptions create() {
        return new PickerOptions();
    }

    public PickerOptions aspectX(int aspectX) {
        return this;
    }

    public PickerOptions aspectY(int aspectY) {
        return this;
    }

    public PickerOptions maxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public PickerOptions single() {
        this.single = true;
        return this;
    }
}

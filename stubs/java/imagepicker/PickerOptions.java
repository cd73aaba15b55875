package imagepicker;

/**
 * Stand-in for the image picker's options (see ImagePickerProvider): crop aspect, how many images,
 * single selection.
 */
public class PickerOptions {
    int aspectX;
    int aspectY;
    int maxCount = 9;
    boolean single;

    public PickerOptions() {
    }

    public static PickerOptions create() {
        return new PickerOptions();
    }

    public PickerOptions aspectX(int aspectX) {
        this.aspectX = aspectX;
        return this;
    }

    public PickerOptions aspectY(int aspectY) {
        this.aspectY = aspectY;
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

// Library roles cut from unnamed/TextureHolder.java (its lines 31-49, 68-74, 109-157, 198-205), kept here verbatim, out of the build.
  /**
   * Constructs a new TextureHolder in mode {@code 9} with the specified initial index.
   *
   * @param selectedIndex initial value for shutter index.
   */
  public TextureHolder(CaptureConfig captureConfig, int selectedIndex) {
    // captureConfig is ignored, and only mode and index are stored.
    this.mode = 9;
    this.selectedIndex = selectedIndex;
  }

  /**
   * Constructs a new TextureHolder in mode {@code 8} with the specified initial index.
   *
   * @param selectedIndex initial value for shutter index.
   */
  public TextureHolder(CaptureConfig captureConfig, int selectedIndex, long time) {
    // Both captureConfig and time are ignored, so only the mode differs from the two-argument
    // constructor.
    this.mode = 8;
    this.selectedIndex = selectedIndex;
  }
  /**
   * Always returns 0.
   */
  @Override
  public final int getRemoteVersion(Context context, String str, boolean z) {
    return 0;
  }
  /**
   * Maps selectedIndex to a format code: 2 gives 10, 5 gives 11, 29 gives 12, 42 gives 16, 23
   * gives 15 and 22 gives 1073741824. Any other index gives 0.
   */
  public final int getImageFormatCode() {
    int selectedIndex = this.selectedIndex;
    if (selectedIndex == 2) {
      return 10;
    }
    if (selectedIndex == 5) {
      return 11;
    }
    if (selectedIndex == 29) {
      return 12;
    }
    if (selectedIndex == 42) {
      return 16;
    }
    if (selectedIndex != 22) {
      return selectedIndex != 23 ? 0 : 15;
    }
    return 1073741824;
  }

  /**
   * Returns the currently selected index, ignoring version parameters.
   *
   * @return the selected index
   */
  @Override
  public final int getLocalVersion(Context context, String str) {
    return this.selectedIndex;
  }

  /**
   * Applies the current selected value to a {@link ShutterTarget} target.
   *
   * <p>Dispatches to {@link ShutterTarget#applyShutter(int)} in mode {@code 8} or
   * {@link ShutterTarget#applyExposure(int)} otherwise.</p>
   *
   * @param target the shutter control to apply the value to
   */
  @Override
  public final void applyTo(Object target) {
    // Every mode other than 8, including 9 and any byte mode, goes to applyExposure.
    switch (mode) {
      case 8:
        ((ShutterTarget) target).applyShutter(selectedIndex);
        break;
      default:
        ((ShutterTarget) target).applyExposure(selectedIndex);
        break;
    }
  }
  public TextureHolder(int selectedIndex, byte mode) {
    this.mode = mode;
    this.selectedIndex = selectedIndex;
  }

  /**
   * selectedIndex is not set here, so it keeps the field's default.
   */
  public TextureHolder(byte mode) {
    this.mode = mode;
  }

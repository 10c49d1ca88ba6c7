package unnamed;

/**
 * A screen that gives the title shown in the toolbar while it is visible.
 */
public interface TitledScreen {
    String getTitle();
}

package app.base;

/**
 * Marks the model side of a screen's presenter.
 */
public interface BaseModel {
}

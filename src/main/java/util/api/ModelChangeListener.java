/*
 * Callback that DokoApiClient invokes with the model name after each model change.
 */
package util.api;

public interface ModelChangeListener {
    void onModelChanged(String newModelName);
}

package app.loading;

import com.badlogic.gdx.assets.AssetLoaderParameters;
import com.badlogic.gdx.assets.AssetManager;

/**
 * Queues an asset and hands it to a callback once the manager has loaded it.
 */
public class AssetLoader {

    public static <T> void load(AssetManager manager, String fileName, Class<T> type, AssetLoaderParameters<T> parameters,
                                Callback<T> callback) {
        parameters.loadedCallback = (loadedManager, loadedName, loadedType) -> callback.onLoaded(loadedManager.get(loadedName, type));
        manager.load(fileName, type, parameters);
    }

    public interface Callback<T> {

        void onLoaded(T asset);

    }

}

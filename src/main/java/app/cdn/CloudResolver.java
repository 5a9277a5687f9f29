package app.cdn;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.HttpRequestBuilder;
import com.badlogic.gdx.net.HttpStatus;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.assetinfo.AssetInfo;
import app.assets.Assets;

/**
 * Brings content server files into local storage. A file already kept there is not fetched
 * again. The server address of a file is the base address followed by the file's name.
 */
public class CloudResolver {

    private final Assets assets;

    private final String baseAddress;

    public CloudResolver(Assets assets, String baseAddress) {
        this.assets = assets;
        this.baseAddress = baseAddress;
    }

    private String addressOf(FileHandle file) {
        return baseAddress + "/" + file.name();
    }

    /**
     * Tells on the render thread whether the file of the info is kept locally, fetching it first
     * when it is not.
     */
    public void resolve(AssetInfo info, Callback callback) {
        FileHandle file = Gdx.files.local(CloudPaths.pathFor(info));
        if (file.exists()) {
            callback.onResolved(true);
            return;
        }

        Net.HttpRequest request = new HttpRequestBuilder().newRequest()
            .method(Net.HttpMethods.GET)
            .url(addressOf(file))
            .build();
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse response) {
                boolean found = response.getStatus().getStatusCode() == HttpStatus.SC_OK;
                if (found) {
                    file.write(response.getResultAsStream(), false);
                }
                Gdx.app.postRunnable(() -> callback.onResolved(found));
            }

            @Override
            public void failed(Throwable t) {
                assets.getLogger().error("Cannot fetch " + file.name(), t);
                Gdx.app.postRunnable(() -> callback.onResolved(false));
            }

            @Override
            public void cancelled() {
                Gdx.app.postRunnable(() -> callback.onResolved(false));
            }
        });
    }

    /**
     * Returns the local file of the path, fetching it first when it is not kept yet. Blocks, so it
     * is called from the loaders' background work. The file does not exist if the fetch failed.
     */
    public FileHandle fetch(String path) {
        FileHandle file = Gdx.files.local(path);
        if (file.exists()) {
            return file;
        }

        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(addressOf(file)).openConnection();
            try {
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream input = connection.getInputStream()) {
                        file.write(input, false);
                    }
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            assets.getLogger().error("Cannot fetch " + file.name(), e);
        }
        return file;
    }

    public interface Callback {

        void onResolved(boolean exists);

    }

}

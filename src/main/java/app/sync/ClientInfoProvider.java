/*
 * Collects version, platform, app id and graphics details into a DeviceInfo message, and the app
 * id into an AppInfo message. Both are built once in the constructor and are only read afterwards.
 * Callers get fresh builders copied from these messages, so changes made for one request never
 * alter the cached values. Construction reads Gdx.graphics and Gdx.files and calls Gdx.gl20. It
 * must therefore run after libGDX has started, on a thread with a current GL context.
 */
package app.sync;

import app.platform.ApiClient;
import app.protocol.ClientProtocol.ClientRequest;
import app.config.ClientVersion;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.BufferUtils;

import java.nio.IntBuffer;

/**
 * Builds the client's device info and app info once, at construction.
 */
public class ClientInfoProvider {

    private final ClientRequest.DeviceInfo deviceInfo;
    private final ClientRequest.AppInfo appInfo;

    public ClientInfoProvider(ClientVersion clientVersion, ApiClient apiClient, AppIdSource appIdSource) {
        this.deviceInfo = buildDeviceInfo(clientVersion, apiClient, appIdSource);
        this.appInfo = buildAppInfo(appIdSource);
    }

    private static ClientRequest.AppInfo buildAppInfo(AppIdSource appIdSource) {
        return ClientRequest.AppInfo.newBuilder()
                .setAppId(appIdSource.getAppId())
                .build();
    }

    /**
     * The app id source is asked a second time here, so getAppId runs twice during construction.
     */
    private static ClientRequest.DeviceInfo buildDeviceInfo(ClientVersion clientVersion, ApiClient apiClient, AppIdSource appIdSource) {
        return ClientRequest.DeviceInfo.newBuilder()
                .setMajorVersion(clientVersion.getMajor())
                .setMinorVersion(clientVersion.getMinor())
                .setPatchVersion(clientVersion.getPatch())
                .setBuildNumber(clientVersion.getBuild())
                .setPlatformName(apiClient.getPlatformName())
                .setPlatformVersion(apiClient.getPlatformVersion())
                .setAppId(appIdSource.getAppId())
                .setGlVersion(Gdx.graphics.getGLVersion().getDebugVersionString())
                .setGl30Available(Gdx.graphics.isGL30Available())
                .setMaxTextureSize(readMaxTextureSize())
                .setLocalStoragePath(Gdx.files.getLocalStoragePath())
                .setDensity(Gdx.graphics.getDensity())
                .build();
    }

    /**
     * Queries the GL limit into a direct int buffer of 16 slots; only the first value, at position
     * 0, is returned.
     */
    private static int readMaxTextureSize() {
        IntBuffer buffer = BufferUtils.newIntBuffer(16);
        Gdx.gl20.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, buffer);
        return buffer.get();
    }

    /**
     * Returns a new builder initialized from the cached app info.
     */
    public ClientRequest.AppInfo.Builder appInfoBuilder() {
        return appInfo.toBuilder();
    }

    /**
     * Returns a new builder initialized from the cached device info.
     */
    public ClientRequest.DeviceInfo.Builder deviceInfoBuilder() {
        return deviceInfo.toBuilder();
    }

    /**
     * Supplies the app id sent with protocol messages.
     */
    public interface AppIdSource {

        String getAppId();

    }

}

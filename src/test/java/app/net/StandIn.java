/*
 * Prepares libGDX's static services for tests under Robolectric: Gdx.files reads the application's
 * assets, Gdx.gl comes from StandInGL, and Gdx.graphics is answered by a proxy. It then loads the
 * server address and client version from the "server" and "version" assets with the program's own
 * loaders, and starts StandInServers on the asset's account port and on StandInServers.WORLD_PORT.
 * connect() opens ApiClient connections to those servers. A StandIn must be built before connect()
 * is called, and callers close servers when they are done.
 */
package app.net;

import android.content.Context;
import android.content.ContextWrapper;

import app.client.ServerInfo;
import app.config.ClientVersion;
import app.server.ServerInfoLoader;
import app.server.VersionInfoLoader;
import app.sync.ClientInfoProvider;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.graphics.glutils.GLVersion;

import java.lang.reflect.Proxy;

import org.robolectric.RuntimeEnvironment;

import renderer.StandInGL;
import server.StandInServers;

/**
 * For tests under Robolectric without the program: the libGDX services that a connection reads,
 * the stand-in servers at the address of the "server" asset, and account connections to them.
 */
public class StandIn {

    /**
     * The account server's address, read from the "server" asset; connect() dials it.
     */
    public final ServerInfo server;
    public final ClientVersion version;
    /**
     * Already running once the constructor returns; tests close it in tearDown.
     */
    public final StandInServers servers;

    public StandIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Gdx.files is set first, because the loaders below read the assets through
        // Gdx.files.internal.
        Gdx.files = new DefaultAndroidFiles(context.getAssets(), (ContextWrapper) context, true);
        Gdx.gl = Gdx.gl20 = StandInGL.create();
        GLVersion glVersion = new GLVersion(Application.ApplicationType.Android, "OpenGL ES 3.0", "", "");
        // Each Graphics call is answered by the proxy: getGLVersion returns an OpenGL ES 3.0
        // version, methods returning boolean give false, float 1, int 0, and all others null.
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] {Graphics.class},
                (proxy, method, args) -> method.getName().equals("getGLVersion") ? glVersion
                        : method.getReturnType() == boolean.class ? false
                        : method.getReturnType() == float.class ? 1f
                        : method.getReturnType() == int.class ? 0 : null);
        InternalFileHandleResolver resolver = new InternalFileHandleResolver();
        server = new ServerInfoLoader(resolver).load(null, "server", Gdx.files.internal("server"), null);
        version = new VersionInfoLoader(resolver).load(null, "version", Gdx.files.internal("version"), null);
        // The account port comes from the asset, so the connection and the servers always agree on
        // it.
        servers = StandInServers.start(server.getAddress().getPort(), StandInServers.WORLD_PORT);
    }

    /**
     * Connects to the account server as the program does, and waits for the handshake's end.
     */
    public ApiClient connect() throws InterruptedException {
        // The program's ServerConnector is given the address and version from the assets.
        ApiClient connection = new ServerConnector().connect(server, version);
        // This ApiClient is the platform class from app.platform, not the connection class in this
        // package; the supplier always answers "test".
        connection.setClientInfoProvider(new ClientInfoProvider(version,
                new app.platform.ApiClient(RuntimeEnvironment.getApplication()), () -> "test"));
        // Waits up to 100 × 100 ms, about ten seconds, for readiness or an error, then returns
        // either way, so callers check isReady() and getError() themselves.
        for (int i = 0; i < 100 && !connection.isReady() && connection.getError() == null; i++) {
            Thread.sleep(100);
        }
        return connection;
    }
}

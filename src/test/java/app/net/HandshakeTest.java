package app.net;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.client.ServerInfo;
import app.config.ClientVersion;
import app.connection.OldVersionException;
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

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import renderer.StandInGL;
import server.StandInServers;

/**
 * The account connection's handshake against the stand-in servers, with the address, version and
 * server key read from the assets as the program reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class HandshakeTest {

    private StandInServers servers;
    private ServerInfo server;
    private ClientVersion version;

    @Before
    public void setUp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Gdx.files = new DefaultAndroidFiles(context.getAssets(), (android.content.ContextWrapper) context, true);
        Gdx.gl = Gdx.gl20 = StandInGL.create();
        GLVersion glVersion = new GLVersion(Application.ApplicationType.Android, "OpenGL ES 3.0", "", "");
        Gdx.graphics = (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[] {Graphics.class},
                (proxy, method, args) -> method.getName().equals("getGLVersion") ? glVersion
                        : method.getReturnType() == boolean.class ? false
                        : method.getReturnType() == float.class ? 1f
                        : method.getReturnType() == int.class ? 0 : null);
        InternalFileHandleResolver resolver = new InternalFileHandleResolver();
        server = new ServerInfoLoader(resolver).load(null, "server", Gdx.files.internal("server"), null);
        version = new VersionInfoLoader(resolver).load(null, "version", Gdx.files.internal("version"), null);
        servers = StandInServers.start(server.getAddress().getPort(), StandInServers.WORLD_PORT);
    }

    @After
    public void tearDown() throws Exception {
        servers.close();
    }

    private ApiClient connect() throws InterruptedException {
        ServerConnector connector = new ServerConnector();
        ApiClient connection = connector.connect(server, version);
        connection.setClientInfoProvider(new ClientInfoProvider(version,
                new app.platform.ApiClient(RuntimeEnvironment.getApplication()), () -> "test"));
        for (int i = 0; i < 100 && !connection.isReady() && connection.getError() == null; i++) {
            Thread.sleep(100);
        }
        return connection;
    }

    @Test
    public void passesTheHandshake() throws Exception {
        ApiClient connection = connect();
        assertNull(connection.getError());
        assertTrue(connection.isReady());
    }

    @Test
    public void anOlderClientIsToldToUpdate() throws Exception {
        servers.getHandshake().setVersion(version.getMajor() + 1, 0, 0);
        ApiClient connection = connect();
        assertTrue(String.valueOf(connection.getError()), connection.getError() instanceof OldVersionException);
    }
}

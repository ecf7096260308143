/*
 * Stands in for a DLNA renderer (a TV on the Wi-Fi): a UPnP MediaRenderer (jUPnP under Cling's names)
 * with AVTransport and RenderingControl, on the interfaces of the setting
 * org.fourthline.cling.network.useInterfaces (e.g. "lo") and ports the system picks. It fetches each URI
 * it is given, reads an MP4's length from its header, and keeps its transport state, position and volume
 * where a caller can look at them.
 */
package renderer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.UUID;
import java.util.concurrent.ExecutorService;

import javax.servlet.Servlet;
import javax.xml.transform.Source;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.fourthline.cling.UpnpService;
import org.fourthline.cling.UpnpServiceImpl;
import org.fourthline.cling.android.AndroidUpnpServiceConfiguration;
import org.fourthline.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.fourthline.cling.model.DefaultServiceManager;
import org.fourthline.cling.model.ModelUtil;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDN;
import org.fourthline.cling.model.types.UnsignedIntegerFourBytes;
import org.fourthline.cling.model.types.UnsignedIntegerTwoBytes;
import org.fourthline.cling.support.avtransport.AVTransportException;
import org.fourthline.cling.support.avtransport.AbstractAVTransportService;
import org.fourthline.cling.support.avtransport.lastchange.AVTransportLastChangeParser;
import org.fourthline.cling.support.lastchange.LastChange;
import org.fourthline.cling.support.model.Channel;
import org.fourthline.cling.support.model.DeviceCapabilities;
import org.fourthline.cling.support.model.MediaInfo;
import org.fourthline.cling.support.model.PositionInfo;
import org.fourthline.cling.support.model.StorageMedium;
import org.fourthline.cling.support.model.TransportAction;
import org.fourthline.cling.support.model.TransportInfo;
import org.fourthline.cling.support.model.TransportSettings;
import org.fourthline.cling.support.model.TransportState;
import org.fourthline.cling.support.renderingcontrol.AbstractAudioRenderingControl;
import org.fourthline.cling.support.renderingcontrol.lastchange.RenderingControlLastChangeParser;
import org.fourthline.cling.transport.impl.ServletStreamServerConfigurationImpl;
import org.fourthline.cling.transport.impl.ServletStreamServerImpl;
import org.fourthline.cling.transport.spi.NetworkAddressFactory;
import org.fourthline.cling.transport.spi.ServletContainerAdapter;
import org.fourthline.cling.transport.spi.StreamServer;

public final class RendererStandIn implements AutoCloseable {
    public final UpnpService upnpService;
    public volatile String uri;
    /** The bytes fetched from uri, once the fetch is complete. */
    public volatile byte[] content;
    public volatile TransportState state = TransportState.NO_MEDIA_PRESENT;
    public volatile long durationSeconds;
    public volatile long volume = 30;
    public volatile boolean mute;
    private long positionSeconds;
    private long playingSince;

    public RendererStandIn(String name) throws Exception {
        upnpService = new UpnpServiceImpl(new AndroidUpnpServiceConfiguration() {
            @Override
            public StreamServer createStreamServer(NetworkAddressFactory factory) {
                // Its own HTTP server: jUPnP's Jetty container is one per process, and the app's
                // UPnP stack runs in this process too.
                return new ServletStreamServerImpl(new ServletStreamServerConfigurationImpl(new JettyContainer(), factory.getStreamListenPort()));
            }
        });
        upnpService.startup();

        LocalService<AbstractAVTransportService> transport = new AnnotationLocalServiceBinder().read(AbstractAVTransportService.class);
        transport.setManager(new DefaultServiceManager<AbstractAVTransportService>(transport, null) {
            @Override
            protected AbstractAVTransportService createServiceInstance() {
                return new Transport();
            }
        });
        LocalService<AbstractAudioRenderingControl> rendering = new AnnotationLocalServiceBinder().read(AbstractAudioRenderingControl.class);
        rendering.setManager(new DefaultServiceManager<AbstractAudioRenderingControl>(rendering, null) {
            @Override
            protected AbstractAudioRenderingControl createServiceInstance() {
                return new Rendering();
            }
        });
        upnpService.getRegistry().addDevice(new LocalDevice(new DeviceIdentity(new UDN(UUID.randomUUID())),
                new UDADeviceType("MediaRenderer", 1), new DeviceDetails(name), new LocalService[]{transport, rendering}));
    }

    /** Seconds played of the current media, counting on while PLAYING. */
    public synchronized long position() {
        long position = positionSeconds;
        if (state == TransportState.PLAYING) {
            position += (System.currentTimeMillis() - playingSince) / 1000;
        }
        return durationSeconds > 0 ? Math.min(position, durationSeconds) : position;
    }

    private synchronized void moveTo(TransportState newState, long newPosition) {
        positionSeconds = newPosition;
        playingSince = System.currentTimeMillis();
        state = newState;
    }

    private void fetch(String url) {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            byte[] bytes = out.toByteArray();
            durationSeconds = mp4Duration(bytes);
            content = bytes;
        } catch (IOException e) {
            state = TransportState.STOPPED;
        }
    }

    /** The length that an MP4's movie header (mvhd) gives, in seconds; 0 for anything else. */
    static long mp4Duration(byte[] bytes) {
        for (int i = 4; i + 24 <= bytes.length; i++) {
            if (bytes[i] == 'm' && bytes[i + 1] == 'v' && bytes[i + 2] == 'h' && bytes[i + 3] == 'd') {
                ByteBuffer box = ByteBuffer.wrap(bytes, i + 4, bytes.length - i - 4);
                int version = box.get();
                box.position(box.position() + 3 + (version == 1 ? 16 : 8));
                long timescale = box.getInt() & 0xffffffffL;
                long duration = version == 1 ? box.getLong() : box.getInt() & 0xffffffffL;
                return timescale > 0 ? duration / timescale : 0;
            }
        }
        return 0;
    }

    @Override
    public void close() {
        // Says goodbye on the network before it goes.
        upnpService.getRegistry().removeAllLocalDevices();
        upnpService.shutdown();
    }

    final class Transport extends AbstractAVTransportService {
        Transport() {
            // jUPnP's jars leave out the XML schemas, so LastChange is parsed without them.
            super(new LastChange(new AVTransportLastChangeParser() {
                @Override
                protected Source[] getSchemaSources() {
                    return null;
                }
            }));
        }

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[]{new UnsignedIntegerFourBytes(0)};
        }

        @Override
        public void setAVTransportURI(UnsignedIntegerFourBytes id, String currentURI, String metaData) {
            uri = currentURI;
            content = null;
            durationSeconds = 0;
            // A renderer that is playing goes on with the new media; otherwise it waits for Play.
            moveTo(state == TransportState.PLAYING ? TransportState.PLAYING : TransportState.STOPPED, 0);
            new Thread(() -> fetch(currentURI), "renderer-fetch").start();
        }

        /**
         * Ignored: the next URI is not kept, whereas an AVTransport renderer stores it to play
         * after the current media.
         */
        @Override
        public void setNextAVTransportURI(UnsignedIntegerFourBytes id, String nextURI, String metaData) {
        }

        @Override
        public MediaInfo getMediaInfo(UnsignedIntegerFourBytes id) {
            return new MediaInfo(uri, "", new UnsignedIntegerFourBytes(1), ModelUtil.toTimeString(durationSeconds), StorageMedium.NETWORK);
        }

        @Override
        public TransportInfo getTransportInfo(UnsignedIntegerFourBytes id) {
            return new TransportInfo(state);
        }

        @Override
        public PositionInfo getPositionInfo(UnsignedIntegerFourBytes id) {
            String time = ModelUtil.toTimeString(position());
            return new PositionInfo(1, ModelUtil.toTimeString(durationSeconds), "", uri, time, time, Integer.MAX_VALUE, Integer.MAX_VALUE);
        }

        @Override
        public DeviceCapabilities getDeviceCapabilities(UnsignedIntegerFourBytes id) {
            return new DeviceCapabilities(new StorageMedium[]{StorageMedium.NETWORK});
        }

        @Override
        public TransportSettings getTransportSettings(UnsignedIntegerFourBytes id) {
            return new TransportSettings();
        }

        @Override
        public void stop(UnsignedIntegerFourBytes id) {
            moveTo(TransportState.STOPPED, 0);
        }

        @Override
        public void play(UnsignedIntegerFourBytes id, String speed) throws AVTransportException {
            if (uri == null) {
                throw new AVTransportException(701, "No media");
            }
            moveTo(TransportState.PLAYING, state == TransportState.PAUSED_PLAYBACK ? position() : 0);
        }

        @Override
        public void pause(UnsignedIntegerFourBytes id) {
            moveTo(TransportState.PAUSED_PLAYBACK, position());
        }

        @Override
        public void record(UnsignedIntegerFourBytes id) {
        }

        /**
         * unit is ignored and target is always read as a time string, while AVTransport's Seek
         * also accepts other units such as track numbers.
         */
        @Override
        public void seek(UnsignedIntegerFourBytes id, String unit, String target) {
            moveTo(state, ModelUtil.fromTimeString(target));
        }

        @Override
        public void next(UnsignedIntegerFourBytes id) {
        }

        @Override
        public void previous(UnsignedIntegerFourBytes id) {
        }

        /**
         * Ignored: the mode is not kept, so getTransportSettings goes on reporting the defaults of
         * TransportSettings instead of the mode that was set.
         */
        @Override
        public void setPlayMode(UnsignedIntegerFourBytes id, String mode) {
        }

        @Override
        public void setRecordQualityMode(UnsignedIntegerFourBytes id, String mode) {
        }

        @Override
        protected TransportAction[] getCurrentTransportActions(UnsignedIntegerFourBytes id) {
            return new TransportAction[]{TransportAction.Play, TransportAction.Pause, TransportAction.Stop, TransportAction.Seek};
        }
    }

    final class Rendering extends AbstractAudioRenderingControl {
        Rendering() {
            super(new LastChange(new RenderingControlLastChangeParser() {
                @Override
                protected Source[] getSchemaSources() {
                    return null;
                }
            }));
        }

        @Override
        public UnsignedIntegerFourBytes[] getCurrentInstanceIds() {
            return new UnsignedIntegerFourBytes[]{new UnsignedIntegerFourBytes(0)};
        }

        @Override
        protected Channel[] getCurrentChannels() {
            return new Channel[]{Channel.Master};
        }

        @Override
        public boolean getMute(UnsignedIntegerFourBytes id, String channel) {
            return mute;
        }

        @Override
        public void setMute(UnsignedIntegerFourBytes id, String channel, boolean desiredMute) {
            mute = desiredMute;
        }

        @Override
        public UnsignedIntegerTwoBytes getVolume(UnsignedIntegerFourBytes id, String channel) {
            return new UnsignedIntegerTwoBytes(volume);
        }

        @Override
        public void setVolume(UnsignedIntegerFourBytes id, String channel, UnsignedIntegerTwoBytes desiredVolume) {
            volume = desiredVolume.getValue();
        }
    }

    /** One Jetty server of its own for the renderer's UPnP HTTP side. */
    static final class JettyContainer implements ServletContainerAdapter {
        final Server server = new Server();

        /**
         * The given executor is ignored, so requests run on Jetty's own default thread pool rather
         * than on one from the UPnP service.
         */
        @Override
        public void setExecutorService(ExecutorService executorService) {
        }

        @Override
        public int addConnector(String host, int port) throws IOException {
            ServerConnector connector = new ServerConnector(server);
            connector.setHost(host);
            connector.setPort(port);
            connector.open();
            server.addConnector(connector);
            return connector.getLocalPort();
        }

        @Override
        public void registerServlet(String contextPath, Servlet servlet) {
            ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.NO_SESSIONS);
            handler.setContextPath(contextPath);
            ServletHolder holder = new ServletHolder(servlet);
            holder.setAsyncSupported(true);
            handler.addServlet(holder, "/*");
            server.setHandler(handler);
        }

        @Override
        public void startIfNotRunning() {
            try {
                if (!server.isStarted()) {
                    server.start();
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void stopIfRunning() {
            try {
                server.stop();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

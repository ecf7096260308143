package app.dlna;

import org.fourthline.cling.UpnpServiceConfiguration;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;

/**
 * The UPnP service that DlnaManager binds, set up by UpnpServiceConfig.
 */
public final class DlnaService extends AndroidUpnpServiceImpl {
    @Override
    protected UpnpServiceConfiguration createConfiguration() {
        return new UpnpServiceConfig();
    }
}

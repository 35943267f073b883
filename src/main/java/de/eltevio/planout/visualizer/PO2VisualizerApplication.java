/*
 * Starts the visualizer client: main sets static launch settings, shows a splash, builds the
 * singleton, shows the main frame and enters polling. Building the singleton runs postInitialize
 * once. That call creates a POVisualizer, registers this host with the server and starts a
 * one-thread scheduler. Every second the scheduler runs ConfigurationRunner, which fetches this
 * host's visualizer configuration. The runner reapplies the configuration only when its timestamp
 * changed, and stops the visualizer when none is returned.
 */
package de.eltevio.planout.visualizer;

import de.eltevio.common.util.OCApplicationType;
import de.eltevio.planout.POResourceLoader;
import de.eltevio.planout.common.POApplicationExtension;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.po2.PO2AppExtension;
import de.eltevio.planout.poClient.POAppClientBase;
import de.eltevio.planout.visualizer.gui.PO2VisualizerFrame;
import de.eltevio.planout.visualizer.interfaces.IPOVisualizerShortInfo;

import java.net.InetAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PO2VisualizerApplication extends POAppClientBase
{

    private static final Logger LOG = LoggerFactory.getLogger(PO2VisualizerApplication.class);

    private POVisualizer moImpl;
    /**
     * A single thread, so configuration checks never run concurrently.
     */
    private ScheduledExecutorService moConfigScheduler = Executors.newScheduledThreadPool(1);
    
    public static JPOInterface getInstance(){
        // The instance is created and postInitialize called only on the first call; later calls
        // return the stored instance.
        if(mJPOInterface == null)
        {
          mJPOInterface = new PO2VisualizerApplication(new PO2AppExtension());
          mJPOInterface.postInitialize();
        }

        return mJPOInterface;
    }
    
    protected PO2VisualizerApplication(POApplicationExtension poAppExtension) {
        super(poAppExtension);
    }

    @Override
    public void writeAlwaysToIniFile() {
    }

    @Override
    public void postInitialize()
    {
        super.postInitialize();
        
        try 
        {
            moImpl = new POVisualizer(0, getClientID());
            
            // Registration uses the local host name, the same key ConfigurationRunner later uses
            // to look up its configuration.
            getBeanAccess().getVisualizerDelegate().registerVisualizerClient(getClientID(), InetAddress.getLocalHost().getHostName(), moImpl.list());
            
            // The first check runs after one second, then every second. If any earlier step
            // throws, the error is only logged and polling is never scheduled.
            moConfigScheduler.scheduleAtFixedRate(new ConfigurationRunner(), 1, 1, TimeUnit.SECONDS);
        } 
        catch (Exception ex) 
        {
            LOG.error("Unexpected error", ex);
        }
    }
    
    class ConfigurationRunner implements Runnable
    {
        IPOVisualizerShortInfo moLastInfoObject;

        @Override
        public void run() 
        {
            // Every exception is caught here because an exception escaping run would cancel all
            // further scheduled runs.
            try 
            {
                IPOVisualizerShortInfo loInfo = getBeanAccess().getVisualizerDelegate().getCurrentVisualizerConfig(InetAddress.getLocalHost().getHostName());
                
                if(null != loInfo)
                {
                    // Comparing timestamps means a configuration that is fetched again each second
                    // but has not changed does not reconfigure or re-render.
                    if(null == moLastInfoObject || moLastInfoObject.getLastConfigTimestamp() != loInfo.getLastConfigTimestamp())
                    {
                        // Both properties must exist. A missing one throws, the catch logs it,
                        // moLastInfoObject stays as it was, and the next run retries. A
                        // REFRESHVALUE of "30" becomes the long 30.
                        moImpl.setRefreshType(loInfo.getConfigProperties().get("REFRESHTYPE").toString(), Long.valueOf(loInfo.getConfigProperties().get("REFRESHVALUE").toString()));                        
                        
                        moImpl.configure(loInfo.getAppName(), loInfo.getConfigProperties());
                        moImpl.visualize(loInfo.getAppName());
                        
                        // write info for next comparison
                        moLastInfoObject = loInfo;
                    }
                }
                else 
                {
                    moImpl.stop();
                }
            } 
            catch (Exception e) 
            {
                LOG.error("Unexpected error", e);
            }
        }
    }

    public static void main(String[] args) 
    {
        try
        {
            // Initialize interface instance
            mstrArgs = args;
            // Set before getInstance is first called so they are in place when the singleton is
            // built.
            mstrApplication = OCApplicationType.PO2_VISUALIZER;
            
            JPOInterface.showSplash("/" + POResourceLoader.getImagePath() + "visualizer-splash.png",
                    JPOMessages.getString("l_PlanoutVisualizer")); 
            JPOInterface.setSplashStatusText("Lade Programmdateien ... (0%)");
            
            // Initialize interface instance
            PO2VisualizerApplication inter = (PO2VisualizerApplication)getInstance();
            inter.writeSystemInfoToLog();
            
            JPOInterface.closeSplash();
            
            // Show main frame
            PO2VisualizerFrame.getInstance().setVisible(true); 
            
            inter.doPolling(); 
        }
        catch(Exception ex)
        {
          LOG.error("Unexpected error", ex);
        } 
    }
}

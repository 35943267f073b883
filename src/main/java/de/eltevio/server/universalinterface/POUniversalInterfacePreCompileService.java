/*
 * Every ten seconds a single daemon thread lists the files in the class-path directory
 * universal_interface/preprocessing and runs ServerUniversalInterfacePreprocessing on each. It
 * then copies each file under the same name into universal_interface/polling and deletes the
 * original. Spring starts the schedule after construction and stops the thread on shutdown.
 */
package de.eltevio.server.universalinterface;

import de.eltevio.planout.python.userexit.ServerUniversalInterfacePreprocessing;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class POUniversalInterfacePreCompileService {

  private static final Logger                LOG             =
                                                                 LoggerFactory.getLogger(POUniversalInterfacePreCompileService.class);

  private static final String                POLLING_DIR        = "universal_interface/polling";

  private static final String                PREPROCESSING_DIR = "universal_interface/preprocessing";

  /**
   * With one thread, runs never overlap; under scheduleAtFixedRate a run longer than ten seconds
   * delays the next run rather than starting another in parallel.
   */
  private final ScheduledExecutorService executor =
      Executors.newSingleThreadScheduledExecutor(daemonFactory("PLANOUT-UI-PreCompile"));

  /**
   * Daemon threads do not keep the JVM alive; each thread name gets a counter suffix, for example
   * PLANOUT-UI-PreCompile-1.
   */
  private static ThreadFactory daemonFactory(String namePrefix) {
      AtomicInteger n = new AtomicInteger();
      return r -> {
          Thread t = new Thread(r, namePrefix + "-" + n.incrementAndGet());
          t.setDaemon(true);
          return t;
      };
  }
  @PostConstruct
  public void init() {
      // first run after 10s, then every 10s
      executor.scheduleAtFixedRate(new Worker(), 10, 10, TimeUnit.SECONDS);
  }

  @PreDestroy
  public void destroy() {
    // shutdownNow interrupts a running worker, and the wait gives it up to five seconds to finish.
    executor.shutdownNow();
    try {
        if (!executor.awaitTermination(5, TimeUnit.SECONDS)) {
            LOG.warn("PreCompile executor did not terminate within 5s");
        }
    } catch (InterruptedException e) {
        // Restores the interrupt flag so the caller still sees the interruption.
        Thread.currentThread().interrupt();
    }
  }

  class Worker implements Runnable {

    @Override
    public void run() {
      // Both directories are found through the class loader and turned into File objects, so each
      // must exist as a directory on the file system.
      URL oURL = getClass().getClassLoader().getResource(PREPROCESSING_DIR); //$NON-NLS-1$
      if (null != oURL) {
        File oFolder;
        try {
          oFolder = new File(oURL.toURI());
          for (File oFile : oFolder.listFiles()) {
            try {
              // A failed preprocessing is only logged; the file is still copied and deleted below.
              new ServerUniversalInterfacePreprocessing(oFile).execute();
            } catch (Exception oExc1) {
              LOG.error("Unexpected error", oExc1); //$NON-NLS-1$
            }
            URL oURLP = getClass().getClassLoader().getResource(POLLING_DIR); //$NON-NLS-1$
            // If the polling directory is missing, the file stays where it is and is processed
            // again on the next run.
            if (null != oURLP) {
              File oFolderP;
              oFolderP = new File(oURLP.toURI());
              // Copies under the same name; FileOutputStream replaces any earlier file of that
              // name in the polling directory.
              try (InputStream     oIN = new FileInputStream(oFile);
                   OutputStream OUT = new FileOutputStream(new File(oFolderP.getAbsolutePath() + File.separator + oFile.getName()))) {
                IOUtils.copy(oIN, OUT);
              }
              // Deletion happens only after both streams are closed. An exception during the copy
              // skips it and, through the outer catch, ends this run for the remaining files.
              oFile.delete();
            }
          }
        } catch (Exception oExc2) {
          LOG.error("Unexpected error", oExc2); //$NON-NLS-1$
        }

      }
    }
  }
}

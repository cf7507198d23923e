/*
 * Holds a dispatcher, a FlutterJNI factory and an executor, shared through one lazily built static
 * instance. getInstance builds it on first use via EngineConfigBuilder, whose build fills every
 * field still null before calling the constructor. The constructor accepts a binding but keeps no
 * field for it, and getBinding returns null.
 */
package engine;

import dispatch.Dispatcher;

import binding.Binding;

import io.flutter.embedding.engine.FlutterJNI;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class EngineConfig {

  public static EngineConfig instance;
  public static boolean initialized;

  public Dispatcher dispatcher;
  public FlutterJNI.Factory flutterJni;
  public ExecutorService executor;

  public EngineConfig(Dispatcher dispatcher, Binding binding,
                       FlutterJNI.Factory flutterJNI, ExecutorService executorService) {
    this.dispatcher = dispatcher;
    this.flutterJni = flutterJNI;
    this.executor = executorService;
  }

  public static EngineConfig getInstance() {
    // The flag is set on every call, whether or not the instance already exists.
    initialized = true;
    if (instance == null) {
      instance = new EngineConfigBuilder().build();
    }

    return instance;
  }

  public Binding getBinding() {
    return null;
  }

  public ExecutorService getExecutor() {
    return executor;
  }

  public Dispatcher getDispatcher() {
    return dispatcher;
  }

  public FlutterJNI.Factory getJni() {
    return flutterJni;
  }

  public static final class EngineConfigBuilder {

    public Dispatcher dispatcher;
    public ExecutorService executor;
    public FlutterJNI.Factory flutterJni;

    public EngineConfigBuilder() {
    }

    public EngineConfig build() {
      fillDefaults();

      return new EngineConfig(dispatcher, null, flutterJni, executor);
    }

    public final void fillDefaults() {
      if (flutterJni == null) {
        flutterJni = new FlutterJNI.Factory();
      }
      if (executor == null) {
        executor = Executors.newCachedThreadPool(new WorkerThreadFactory());
      }
      // Must come after the two checks above: the dispatcher is built from flutterJni and
      // executor, which are non-null by this point.
      if (dispatcher == null) {
        dispatcher = new Dispatcher(flutterJni.provideFlutterJNI(), executor);
      }
    }

    public class WorkerThreadFactory implements ThreadFactory {
      public int threadCount = 0;

      @Override
      public Thread newThread(Runnable r) {
        Thread newThread = new Thread(r);
        // Post-increment numbers threads from zero for each factory, giving flutter-worker-0,
        // flutter-worker-1 and so on.
        newThread.setName("flutter-worker-" + threadCount++);

        return newThread;
      }
    }

  }
}

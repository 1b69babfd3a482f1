// Stand-in for React Native's ReactInstanceManager, doing the host's part that JS would drive: it makes the
// modules and view managers from the app's packages, calls a module's @ReactMethod by name, creates views through
// their manager, sets props through the @ReactProp setters by prop name, sends commands by their name in
// getCommandsMap, and fires host resume, pause and destroy. Events sent to JS are kept by the context (getEvents).
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JsEvent;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ReactInstanceManager {
  private final ReactApplicationContext reactContext;
  private final Map<String, NativeModule> modules = new LinkedHashMap<>();
  private final Map<String, ViewManager<?, ?>> viewManagers = new LinkedHashMap<>();
  private final Map<View, ViewManager<?, ?>> viewOwners = new WeakHashMap<>();
  private int nextReactTag = 1;

  /**
   * React Native builds this class through ReactInstanceManagerBuilder and creates modules with a
   * React context from a JS bundle. This stub makes every module and view manager in its
   * constructor and runs no JS.
   */
  public ReactInstanceManager(Application application, List<ReactPackage> packages) {
    reactContext = new ReactApplicationContext(application);
    for (ReactPackage reactPackage : packages) {
      for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
        modules.put(module.getName(), module);
      }
      for (ViewManager<?, ?> manager : reactPackage.createViewManagers(reactContext)) {
        viewManagers.put(manager.getName(), manager);
      }
    }
  }

  /**
   * In React Native this is null until the context has been created in the background; here it is
   * always the context made in the constructor.
   */
  public ReactApplicationContext getCurrentReactContext() {
    return reactContext;
  }

  public Map<String, NativeModule> getModules() {
    return Collections.unmodifiableMap(modules);
  }

  public Map<String, ViewManager<?, ?>> getViewManagers() {
    return Collections.unmodifiableMap(viewManagers);
  }

  /** Every event that native code sent to JS, in order. */
  public List<JsEvent> getEvents() {
    return reactContext.getEvents();
  }

  /** JS calling NativeModules[moduleName][methodName](...args): maps, lists and numbers as JS hands them. */
  public void callMethod(String moduleName, String methodName, Object... args) {
    NativeModule module = modules.get(moduleName);
    if (module == null) {
      throw new IllegalArgumentException("No native module " + moduleName);
    }
    for (Method method : module.getClass().getMethods()) {
      if (method.getName().equals(methodName) && method.isAnnotationPresent(ReactMethod.class)) {
        invoke(module, method, args);
        return;
      }
    }
    throw new IllegalArgumentException(moduleName + " has no @ReactMethod " + methodName);
  }

  /** Renders <managerName {...props}/> in the current activity, or in the application while none is resumed. */
  public View createView(String managerName, Map<String, Object> props) {
    @SuppressWarnings("unchecked")
    ViewManager<View, ?> manager = (ViewManager<View, ?>) viewManagers.get(managerName);
    if (manager == null) {
      throw new IllegalArgumentException("No view manager " + managerName);
    }
    Activity activity = reactContext.getCurrentActivity();
    View view = manager.createView(new ThemedReactContext(reactContext, activity != null ? activity : reactContext.getBaseContext()));
    view.setId(nextReactTag++);
    viewOwners.put(view, manager);
    updateProps(view, props);
    return view;
  }

  /** Sets each prop through the manager's @ReactProp setter of that name; a prop with no setter is ignored. */
  public void updateProps(View view, Map<String, Object> props) {
    ViewManager<?, ?> manager = viewOwners.get(view);
    for (Map.Entry<String, Object> prop : props.entrySet()) {
      for (Method method : manager.getClass().getMethods()) {
        ReactProp annotation = method.getAnnotation(ReactProp.class);
        if (annotation != null && annotation.name().equals(prop.getKey())) {
          Object value = prop.getValue();
          // A null for an int or double prop falls back to defaultFloat here, whereas React Native
          // uses the annotation's defaultInt or defaultDouble.
          if (value == null && method.getParameterTypes()[1] == boolean.class) {
            value = annotation.defaultBoolean();
          } else if (value == null && method.getParameterTypes()[1].isPrimitive()) {
            value = annotation.defaultFloat();
          }
          invoke(manager, method, view, value);
          break;
        }
      }
    }
  }

  /** UIManager.dispatchViewManagerCommand(tag, commandName, args). */
  @SuppressWarnings("unchecked")
  public void sendCommand(View view, String commandName, List<Object> args) {
    ViewManager<View, ?> manager = (ViewManager<View, ?>) viewOwners.get(view);
    Integer commandId = manager.getCommandsMap().get(commandName);
    if (commandId == null) {
      throw new IllegalArgumentException(manager.getName() + " has no command " + commandName);
    }
    manager.receiveCommand(view, commandId, Arguments.makeNativeArray(args));
  }

  public void onHostResume(Activity activity) {
    reactContext.onHostResume(activity);
  }

  public void onHostPause() {
    reactContext.onHostPause();
  }

  public void onHostDestroy() {
    reactContext.onHostDestroy();
  }

  private static void invoke(Object target, Method method, Object... args) {
    Class<?>[] types = method.getParameterTypes();
    Object[] converted = new Object[types.length];
    for (int i = 0; i < types.length; i++) {
      converted[i] = Arguments.fromJs(i < args.length ? args[i] : null, types[i]);
    }
    try {
      method.invoke(target, converted);
    } catch (InvocationTargetException e) {
      Throwable cause = e.getCause();
      throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}

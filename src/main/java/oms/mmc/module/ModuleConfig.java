/*
 * Keeps component classes by key in a HashMap to fulfil ComponentRegistry, plus a pay controller
 * class and a module class set through setters.
 */
package oms.mmc.module;

import java.util.HashMap;
import java.util.Map;

import oms.mmc.component.ComponentRegistry;

/**
 * 应用的模块配置：支付控制器类、应用模块类和按 key 登记的组件类。
 */
public class ModuleConfig implements ComponentRegistry {

    private final Map<String, Class<?>> components = new HashMap<String, Class<?>>();

    private Class<?> payControllerClass;

    private Class<? extends BaseModule> moduleClass;

    @Override
    public void register(String key, Class<?> componentClass) {
        // Registering the same key again replaces the earlier class.
        components.put(key, componentClass);
    }

    public Class<?> getComponentClass(String key) {
        // Returns null for a key that was never registered.
        return components.get(key);
    }

    public void setPayControllerClass(Class<?> payControllerClass) {
        this.payControllerClass = payControllerClass;
    }

    public Class<?> getPayControllerClass() {
        return payControllerClass;
    }

    public void setModuleClass(Class<? extends BaseModule> moduleClass) {
        this.moduleClass = moduleClass;
    }

}

package oms.mmc.component;

/**
 * 组件注册表：按 key 登记组件类，使用时由 MMCApplication 按 key 创建并绑定到 Activity。
 */
public interface ComponentRegistry {

    /**
     * LampConfig.AppSettings.payVersionKey is one key looked up here.
     */
    void register(String key, Class<?> componentClass);
}

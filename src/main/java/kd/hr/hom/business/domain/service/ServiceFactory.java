/*
 * Resolves service implementations by reflection and caches one instance per key in SERVICES,
 * which every caller and thread then shares. An interface maps to a class name derived from its
 * package and simple name, and a string bean name maps through the fixed BEANS table. Every lookup
 * failure surfaces as IllegalStateException.
 */
package kd.hr.hom.business.domain.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 入职服务工厂：按接口取得其实现，实现类位于接口所在包旁的 impl 包中，
 * 名为去掉前缀 I 的接口名加 Impl（或不加）。
 */
public class ServiceFactory {

    private static final Map<Object, Object> SERVICES = new ConcurrentHashMap<>();

    private static final Map<String, String> BEANS = new ConcurrentHashMap<>();

    static {
        // 资料审批弹窗的构建策略
        BEANS.put("BuildApproveRejectFormStrategy", "kd.hr.hom.business.domain.service.impl.ssc.BuildApproveRejectFormStrategy");
        BEANS.put("BuildApproveFailFormStrategy", "kd.hr.hom.business.domain.service.impl.ssc.BuildApproveFailFormStrategy");
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        return (T) SERVICES.computeIfAbsent(type, key -> {
            // For example, kd.hr.hom.business.application.page.IShowEmbedPageService gives the
            // package application.impl.page and the name ShowEmbedPageService, so
            // application.impl.page.ShowEmbedPageServiceImpl is tried first. A package containing
            // neither segment stays unchanged.
            String implPackage = type.getPackage().getName()
                    .replaceFirst("\\.(domain\\.service|application)(\\.|$)", ".$1.impl$2");
            // substring(1) drops the first character, whatever it is.
            String implName = implPackage + "." + type.getSimpleName().substring(1);
            try {
                return newInstance(implName + "Impl");
            } catch (ClassNotFoundException e) {
                try {
                    return newInstance(implName);
                } catch (ClassNotFoundException ex) {
                    throw new IllegalStateException("no implementation of " + type.getName(), ex);
                }
            }
        });
    }

    public static Object getService(String beanName) {
        return SERVICES.computeIfAbsent(beanName, key -> {
            try {
                // An unknown name makes BEANS.get return null, and Class.forName(null) then throws
                // NullPointerException, which is reported here as a missing bean.
                return newInstance(BEANS.get(beanName));
            } catch (ClassNotFoundException | NullPointerException e) {
                throw new IllegalStateException("no bean " + beanName, e);
            }
        });
    }

    private static Object newInstance(String className) throws ClassNotFoundException {
        try {
            // Requires an accessible no-argument constructor. ClassNotFoundException is rethrown
            // unchanged so that the caller can try another name.
            return Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            if (e instanceof ClassNotFoundException) {
                throw (ClassNotFoundException) e;
            }
            throw new IllegalStateException(e);
        }
    }
}

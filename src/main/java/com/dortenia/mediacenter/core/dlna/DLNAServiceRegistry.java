/*
 * Keeps one process-wide map from each DLNA service type to the service object that provides it.
 * The map is reached only through static methods, because the constructor is private. Registration
 * keeps the first service given for a type, and lookups read the concurrent map without locking.
 * Shutdown stops every registered service and then empties the map. Writes lock the class object,
 * so registering, removing and clearing never interleave with each other.
 */
package com.dortenia.mediacenter.core.dlna;

import com.dortenia.mediacenter.common.logging.Log;
import com.dortenia.mediacenter.common.logging.LogFactory;
import com.dortenia.mediacenter.common.util.Assert;
import com.dortenia.mediacenter.core.dlna.enumeration.DLNAType;
import com.dortenia.mediacenter.dlna.IDigitalMediaService;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * DLNA的服务注册表。从UPnP层角度来看，DLNA可以看作是它的一个服务。<br>
 * <p>
 *  该类的作用如下：<br>
 *  (1) 注册、反注册DLAN定义的服务，还维护了一个已注册的服务列表；<br>
 *  (2) 判断特定的服务是否已注册，以及获取已注册的服务的对象。<br>
 * </p>
 */
public class DLNAServiceRegistry
{
    /**
     * Logger handle
     */
    private static final Log logger = LogFactory
        .getLog(DLNAServiceRegistry.class);
    
    /**
     * 已注册的服务的集合。
     */
    private static final Map<DLNAType, IDigitalMediaService> services = new ConcurrentHashMap<DLNAType, IDigitalMediaService>();
    
    /**
     * 私有构造方法
     */
    private DLNAServiceRegistry()
    {
        
    }
    
    /**
     * <p>
     * 判断特定类型的数字媒体服务是否已注册。
     * </p>
     * @param type 数字媒体服务的类型,非空.
     * @return true 如果存在；否则，返回false.
     */
    public static boolean containService(DLNAType type)
    {
        // Reads without the class lock, so a registration or removal may land just after the
        // answer is given; a null type throws NullPointerException because ConcurrentHashMap
        // rejects null keys.
        return services.containsKey(type);
    }
    
    /**
     * <p>
     * 根据指定的数字媒体服务的类型，获取对应的数字服务的对象。
     * </p>
     * @param type 数字媒体服务的类型,非空.
     * @return 如果找到，返回，否则，返回null.
     */
    public static IDigitalMediaService getService(DLNAType type)
    {
        // Gives null for a type with no registered service, and a null type throws as in
        // containService.
        return services.get(type);
    }
    
    /**
     * 注册提供相应的服务类型的服务。<br>
     * 如果该类型的服务已存在，将不会重复注册。
     * @param type 数字媒体服务的类型，不能为空
     * @param service 相应服务类型的提供者，不能为空
     */
    public static void registerService(DLNAType type,
        IDigitalMediaService service)
    {
        Assert.notNull(type, "type can not be null. ");
        
        Assert.notNull(service, "service can not be null. ");
        
        // The lock turns the containsKey test and the put into one step. Two callers registering
        // the same type at once therefore keep only the first service, and the later service is
        // dropped without notice.
        synchronized (DLNAServiceRegistry.class)
        {
            if (!services.containsKey(type))
            {
                services.put(type, service);
            }
        }
    }
    
    /**
     * 停止并清理所以已注册的相应的服务，然后清空注册表。
     */
    public static void shutdownService()
    {
        /*
         * 依次停止所有现有的服务。
         */
        Iterator<Map.Entry<DLNAType, IDigitalMediaService>> iter = services
            .entrySet().iterator();
        while (iter.hasNext())
        {
            Map.Entry<DLNAType, IDigitalMediaService> entry = iter.next();
            try
            {
                // Each stop has its own try, so a service whose stop throws is logged and the
                // remaining services are still stopped.
                entry.getValue().stop();
            }
            catch (Exception e)
            {
                logger.error("shutdownService error. ", e);
            }
        }
        
        /*
         * 清空注册表.
         */
        synchronized (DLNAServiceRegistry.class)
        {
            // Clearing comes only after the stop loop, so getService still returns a service while
            // it is being stopped.
            services.clear();
        }
    }
    
    /**
     * 反注册相应服务类型的服务。<br>
     * 如果该类型不存在，将不会进行反注册。
     * @param type 数字媒体服务的类型，不能为空
     */
    public static void unregisterService(DLNAType type)
    {
        Assert.notNull(type, "type can not be null. ");
        
        synchronized (DLNAServiceRegistry.class)
        {
            services.remove(type);
        }
    }
    
}

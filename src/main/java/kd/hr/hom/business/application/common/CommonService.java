/*
 * Helpers for form pages: turning ids kept in a page cache into Long values, and releasing a data
 * lock whose id the page cache keeps under a given key. The lock goes through
 * IHomDataMutexService, and the cache entry is removed only after that release call.
 */
package kd.hr.hom.business.application.common;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.form.IFormView;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;

/**
 * 页面公共方法
 */
public class CommonService {

    /**
     * 页面缓存中的 id（Integer、Long 或 String）转为 Long；为空时返回空列表
     */
    public static List<Long> getLongList(List<Object> ids) {
        if (ids == null) {
            return new ArrayList<>();
        }
        // String.valueOf then Long.valueOf accepts Integer, Long and numeric String alike, e.g.
        // Integer 5 gives "5" then 5L; a non-numeric entry, or a null one turned into "null",
        // throws NumberFormatException.
        return ids.stream().map(id -> Long.valueOf(String.valueOf(id))).collect(Collectors.toList());
    }

    /**
     * 释放页面持有的锁：页面缓存 lockKey 下记着本页面锁定的数据 id，与 id 相同时释放该锁并清除缓存
     */
    public static void releaseLockWithOnbrdBill(Long id, String lockKey, String entityNumber, String operateKey, IFormView view) {
        String lockedId = view.getPageCache().get(lockKey);
        // Releases only when the cache holds exactly this id as text, e.g. id 42 matches "42"; a
        // null id or a different or absent cached value leaves both the lock and the cache
        // untouched.
        if (id == null || !String.valueOf(id).equals(lockedId)) {
            return;
        }
        IHomDataMutexService.getInstance().release(lockedId, entityNumber, operateKey);
        // With the key removed, a second call finds no match and does nothing.
        view.getPageCache().remove(lockKey);
    }
}

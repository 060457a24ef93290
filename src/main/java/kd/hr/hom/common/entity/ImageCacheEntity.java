package kd.hr.hom.common.entity;

import java.io.Serializable;

/**
 * 信息采集页面缓存（apImage）中的一张图片
 */
public class ImageCacheEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}

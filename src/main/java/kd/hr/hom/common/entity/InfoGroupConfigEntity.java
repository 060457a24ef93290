/*
 * Serializable container for a collection configuration, made of a name and two lists. Both lists
 * start empty, and the setters replace them with the passed references. Default Java serialization
 * also needs the InfoGroupEntity and InfoGroupCertEntity elements to be serializable.
 */
package kd.hr.hom.common.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * 信息采集配置：采集的信息组及证件类型配置（页面参数 config、页面缓存 infoGroupConfig）
 */
public class InfoGroupConfigEntity implements Serializable {

    /**
     * Fixed version id for instances kept in the page cache.
     */
    private static final long serialVersionUID = 1L;

    /** 配置名称 */
    private String configName;

    /** 信息组，按页签顺序 */
    private List<InfoGroupEntity> infoGroupEntityList = new ArrayList<>();

    /** 证件信息组的证件类型及各类型显示的字段 */
    private List<InfoGroupCertEntity> infoGroupCertEntityList = new ArrayList<>();

    public String getConfigName() {
        return configName;
    }

    public void setConfigName(String configName) {
        this.configName = configName;
    }

    public List<InfoGroupEntity> getInfoGroupEntityList() {
        return infoGroupEntityList;
    }

    public void setInfoGroupEntityList(List<InfoGroupEntity> infoGroupEntityList) {
        this.infoGroupEntityList = infoGroupEntityList;
    }

    public List<InfoGroupCertEntity> getInfoGroupCertEntityList() {
        return infoGroupCertEntityList;
    }

    public void setInfoGroupCertEntityList(List<InfoGroupCertEntity> infoGroupCertEntityList) {
        this.infoGroupCertEntityList = infoGroupCertEntityList;
    }
}

package com.zenvitra.nirvana.user.eiam.dao;

import com.zenvitra.nirvana.user.eiam.dto.ApplicationDTO;

import org.apache.ibatis.annotations.Select;

/**
 * 应用配置数据处理层接口
 */
public interface ApplicationDao {

    /**
     * 根据应用编码查询应用配置
     *
     * @param applicationCode 应用编码（appId）
     * @return 应用配置，不存在时为null
     */
    @Select("select * from eiam_application where application_code = #{applicationCode} and is_delete = 0")
    ApplicationDTO getByCode(String applicationCode);
}

package com.zenvitra.nirvana.user.eiam.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zenvitra.nirvana.user.eiam.dao.entity.RoleResourcePO;

import java.util.List;

import org.apache.ibatis.annotations.Select;

/**
 * 角色-资源关系数据处理层接口
 */
public interface RoleResourceDao extends BaseMapper<RoleResourcePO> {

    /**
     * 查询用户在应用下各角色所关联资源的url
     *
     * @param userId   用户uuid
     * @param tenantNo 租户编号
     * @param appId    应用id
     * @return url列表
     */
    @Select("select distinct res.url from eiam_user_role ur"
            + " join eiam_role r on r.uuid = ur.role_id and r.is_delete = 0"
            + " join eiam_role_resource rr on rr.role_id = ur.role_id and rr.tenant_no = ur.tenant_no and rr.is_delete = 0"
            + " join eiam_resource res on res.uuid = rr.resource_id and res.is_delete = 0"
            + " where ur.user_id = #{userId} and ur.tenant_no = #{tenantNo} and ur.is_delete = 0"
            + " and res.application_id = #{appId}")
    List<String> queryUserResUrl(String userId, String tenantNo, String appId);
}

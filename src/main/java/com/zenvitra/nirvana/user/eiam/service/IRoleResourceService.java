package com.zenvitra.nirvana.user.eiam.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zenvitra.nirvana.user.eiam.dao.entity.RoleResourcePO;
import com.zenvitra.nirvana.user.eiam.dto.RoleResourceDTO;

/**
 * 角色-资源关系业务逻辑接口
 */
public interface IRoleResourceService extends IService<RoleResourcePO> {

    /**
     * 把角色的资源设置为resourceUuidList，列表为空时解除全部关联
     *
     * @param bean 角色资源关系
     */
    void addBatchResource(RoleResourceDTO bean);
}

package com.zenvitra.nirvana.user.eiam.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zenvitra.nirvana.user.eiam.dao.entity.RolePO;
import com.zenvitra.nirvana.user.eiam.dto.RoleDTO;
import com.zenvitra.nirvana.user.eiam.dto.UserRoleDTO;

import java.util.List;

/**
 * <p>
 * 角色数据处理层接口
 * </p>
 */
public interface RoleDao extends BaseMapper<RolePO> {
    /**
     * 根据用户id查询角色列表信息
     *
     * @param param 参数UserRoleDTO
     * @return List<RoleDTO>
     */
    List<RoleDTO> queryRoleByUserId(UserRoleDTO param);
}

package com.zenvitra.nirvana.user.eiam.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zenvitra.nirvana.common.result.PageResult;
import com.zenvitra.nirvana.user.eiam.dao.entity.RolePO;
import com.zenvitra.nirvana.user.eiam.dto.RoleDTO;
import com.zenvitra.nirvana.user.eiam.dto.RoleSimpleDTO;
import com.zenvitra.nirvana.user.eiam.dto.UserRoleDTO;

import java.util.List;

/**
 * <p>
 * 角色业务逻辑层接口
 * </p>
 */
public interface IRoleService extends IService<RolePO> {
    /**
     * 添加角色
     *
     * @param bean 角色
     * @return RoleDTO 角色信息dto
     */
    RoleDTO add(RoleDTO bean);

    /**
     * 修改角色
     *
     * @param bean 角色
     * @return RoleDTO 角色信息dto
     */
    RoleDTO update(RoleDTO bean);

    /**
     * 删除角色
     *
     * @param bean 角色
     * @return RoleDTO 角色信息dto
     */
    RoleDTO delete(RoleDTO bean);

    /**
     * 获取角色
     *
     * @param bean 角色
     * @return RoleDTO 角色信息dto
     */
    RoleDTO get(RoleDTO bean);

    /**
     * 分页查询角色
     *
     * @param bean 角色
     * @return PageResult<RoleDTO> 角色信息dto
     */
    PageResult<RoleDTO> page(RoleDTO bean);

    /**
     * 查询角色
     *
     * @param bean 角色
     * @return List<RoleSimpleDTO> 角色列表
     */
    List<RoleSimpleDTO> query(RoleDTO bean);

    /**
     * 通过角色UUID获取角色信息
     *
     * @param bean 角色
     * @return 角色信息
     */
    RoleDTO getByUuid(RoleDTO bean);

    /**
     * 根据UUID列表获取角色数据
     *
     * @param bean 角色
     * @return List<RoleSimpleDTO> 角色信息dto
     */
    List<RoleSimpleDTO> getByUuids(RoleDTO bean);

    /**
     * 查询某个用uuid的所关联的角色
     *
     * @param param 用户uuid等信息
     * @return 关联的角色列表
     */
    List<RoleDTO> queryRoleByUserId(UserRoleDTO param);

    /**
     * 根据角色名称进行模糊查询
     *
     * @param bean 角色
     * @return List<RoleSimpleDTO> 角色信息dto
     */
    List<RoleSimpleDTO> queryRoleByName(RoleDTO bean);

    /**
     * 冻结角色
     *
     * @param bean 角色
     * @return RoleDTO
     */
    RoleDTO frozen(RoleDTO bean);

    /**
     * 解冻角色
     *
     * @param bean 角色
     * @return RoleDTO
     */
    RoleDTO unfreeze(RoleDTO bean);
}

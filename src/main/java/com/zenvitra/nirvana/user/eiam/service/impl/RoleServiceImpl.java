/*
 * Manages tenant-scoped role records and their resource links, on top of MyBatis-Plus generic
 * CRUD. Writes run in a transaction: add and update first check that the role name is unique, then
 * save the role row and hand any resource uuids to the role-resource service. Deletion is a soft
 * delete through the is_delete flag, and freeze/unfreeze only flip the status column. Reads always
 * filter on the tenant and on non-deleted rows, and most of them map entities to light
 * RoleSimpleDTO objects through getRoleSimple.
 */
package com.zenvitra.nirvana.user.eiam.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zenvitra.nirvana.common.result.PageResult;
import com.zenvitra.nirvana.rds.mybatis.PageHelper;
import com.zenvitra.nirvana.user.eiam.constants.CommonDeleteEnum;
import com.zenvitra.nirvana.user.eiam.constants.CommonStatusEnum;
import com.zenvitra.nirvana.user.eiam.constants.ResponseCode;
import com.zenvitra.nirvana.user.eiam.converter.RoleConverter;
import com.zenvitra.nirvana.user.eiam.dao.RoleDao;
import com.zenvitra.nirvana.user.eiam.dao.entity.RolePO;
import com.zenvitra.nirvana.user.eiam.dto.RoleDTO;
import com.zenvitra.nirvana.user.eiam.dto.RoleResourceDTO;
import com.zenvitra.nirvana.user.eiam.dto.RoleSimpleDTO;
import com.zenvitra.nirvana.user.eiam.dto.UserRoleDTO;
import com.zenvitra.nirvana.user.eiam.service.IRoleResourceService;
import com.zenvitra.nirvana.user.eiam.service.IRoleService;
import com.zenvitra.nirvana.user.exception.CuscUserException;
import com.zenvitra.nirvana.user.util.CuscStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class RoleServiceImpl extends ServiceImpl<RoleDao, RolePO> implements IRoleService {

	/** 角色-资源关系表 */
	@Autowired
	private IRoleResourceService roleResourceService;

	/**
	 * Creates a role with a fresh uuid, rejects a name that already exists in the same tenant (and
	 * application, when given), saves it, then links the listed resources under that uuid. The
	 * uuid is created before the name check, so a rejected call costs only an unused uuid. Because
	 * the whole method is transactional, a failure while linking resources also undoes the saved
	 * row.
	 */
	@Override
  @Transactional
	public RoleDTO add(RoleDTO entity) {
		RolePO rolePO = new RolePO();
		BeanUtils.copyProperties(entity,rolePO);
		String roleUuid = CuscStringUtils.generateUuid();
		rolePO.setUuid(roleUuid);
		// An empty parent id is stored as "0", so a role saved without a parent always carries
		// that value.
		if(CuscStringUtils.isEmpty(rolePO.getParentId())) {
			rolePO.setParentId("0");
		}

		// 校验在当前租户下角色名称不能重复
		RoleDTO checkRole = new RoleDTO();
		checkRole.setRoleName(entity.getRoleName());
		checkRole.setTenantNo(entity.getTenantNo());
		checkRole.setApplicationId(entity.getApplicationId());
		List<RoleSimpleDTO> checkRoleList = queryRoleByParams(checkRole);
		if(!CollectionUtils.isEmpty(checkRoleList)) {
			throw new CuscUserException(ResponseCode.ROLE_NAME_REPEAT.getCode(),ResponseCode.ROLE_NAME_REPEAT.getMsg());
		}
		//新增角色
		save(rolePO);
		// The caller gets back its own DTO, now carrying the generated uuid.
		entity.setUuid(rolePO.getUuid());
		// 新增 角色资源
		if(!CollectionUtils.isEmpty(entity.getResourceUuidList())) {
			RoleResourceDTO rrDTO = new RoleResourceDTO();
			rrDTO.setResourceUuidList(entity.getResourceUuidList());
			rrDTO.setRoleId(roleUuid);
			rrDTO.setTenantNo(entity.getTenantNo());
			rrDTO.setApplicationId(entity.getApplicationId());
			rrDTO.setCreator(entity.getCreator());
			roleResourceService.addBatchResource(rrDTO);
		}

		return entity;
	}

	/**
	 * Updates a live role found by uuid and tenant. The role's id and role scene come from the
	 * stored row, so the caller cannot change the scene. A name change is checked for duplicates
	 * while the role itself is left out of the check.
	 */
	@Override
  @Transactional
	public RoleDTO update(RoleDTO entity) {
		//校验待修改角色是否存在
		RolePO rolePO = getPoByUuid(entity.getUuid(),entity.getTenantNo());
		if(Objects.isNull(rolePO) || CommonDeleteEnum.DELETED.getCode() == rolePO.getIsDelete()){
			throw new CuscUserException(ResponseCode.ROLE_INVALID.getCode(), ResponseCode.ROLE_INVALID.getMsg());
		}

		// The id is needed because the row is later written with updateById.
		entity.setId(rolePO.getId());
		entity.setRoleScene(rolePO.getRoleScene());
		if(CuscStringUtils.isNotEmpty(entity.getRoleName())) {
			// 校验在当前租户下角色名称不能重复
			RoleDTO checkRole = new RoleDTO();
			checkRole.setRoleName(entity.getRoleName());
			// With the id set, queryRoleByParams adds "id <> this id". Renaming role 7 to its own
			// current name therefore finds no clash, while a name held by role 9 does.
			checkRole.setId(rolePO.getId());
			checkRole.setTenantNo(entity.getTenantNo());
			checkRole.setApplicationId(entity.getApplicationId());
			List<RoleSimpleDTO> checkRoleList = queryRoleByParams(checkRole);
			if(!CollectionUtils.isEmpty(checkRoleList)) {
				throw new CuscUserException(ResponseCode.ROLE_NAME_REPEAT.getCode(),ResponseCode.ROLE_NAME_REPEAT.getMsg());
			}
		}

		// 新增 角色资源
		if(!CollectionUtils.isEmpty(entity.getResourceUuidList())) {
			RoleResourceDTO rrDTO = new RoleResourceDTO();
			rrDTO.setResourceUuidList(entity.getResourceUuidList());
			rrDTO.setRoleId(entity.getUuid());
			rrDTO.setTenantNo(entity.getTenantNo());
			rrDTO.setCreator(entity.getOperator());
			roleResourceService.addBatchResource(rrDTO);
		}
		// The copy runs after the checks and overwrites rolePO with every same-named property of
		// the DTO, nulls included.
		BeanUtils.copyProperties(entity,rolePO);
		//必传：根据id修改Role
		rolePO.setUuid(null);
		updateById(rolePO);
		return entity;
	}

	/**
	 * Soft-deletes a live role: the resource-link call runs first, then is_delete is set on the
	 * row. The DTO returned is built from the row as it was read, before it was marked deleted.
	 */
	@Override
  @Transactional
	public RoleDTO delete(RoleDTO entity) {
		RolePO rolePO = getPoByUuid(entity.getUuid(),entity.getTenantNo());
		if(rolePO == null) {
			throw new CuscUserException(ResponseCode.ROLE_INVALID.getCode(), ResponseCode.ROLE_INVALID.getMsg());
		}
		//如果已经是删除状态，直接返回
		if(CommonDeleteEnum.DELETED.getCode() == rolePO.getIsDelete()) {
			return RoleConverter.INSTANCE.poToDto(rolePO);
		}
		// 解除角色 资源关联
		RoleResourceDTO rrDTO = new RoleResourceDTO();
		rrDTO.setRoleId(rolePO.getUuid());
		rrDTO.setTenantNo(entity.getTenantNo());
		roleResourceService.addBatchResource(rrDTO);

		// A fresh entity holding only id, delete flag and operator means the update writes just
		// those columns and leaves the rest of the row alone.
		RolePO tmpRole = new RolePO();
		tmpRole.setId(rolePO.getId());
		tmpRole.setIsDelete(CommonDeleteEnum.DELETED.getCode());
		tmpRole.setOperator(entity.getOperator());
		updateById(tmpRole);
		return RoleConverter.INSTANCE.poToDto(rolePO);
	}

	/**
	 * Looks up one live role by optional id and optional role code, within a tenant and
	 * application that are always matched. When nothing matches, the result is an empty DTO, never
	 * null.
	 */
	@Override
	public RoleDTO get(RoleDTO entity) {
		QueryWrapper queryWrapper = new QueryWrapper();
		queryWrapper.eq(null != entity.getId(), "id", entity.getId());
		queryWrapper.eq(CuscStringUtils.isNotEmpty(entity.getRoleCode()), "role_code", entity.getRoleCode());
		queryWrapper.eq("is_delete", CommonDeleteEnum.NORMAL.getCode());
		queryWrapper.eq("tenant_no", entity.getTenantNo());
		queryWrapper.eq("application_id", entity.getApplicationId());
		RolePO record = (RolePO) getOne(queryWrapper);
		RoleDTO resp = new RoleDTO();
		if(record != null) {
			BeanUtils.copyProperties(record, resp);
		}
		return resp;
	}
	
	/**
	 * Builds a paged, newest-first query of live roles in the tenant. Each filter field joins the
	 * query only when it is present. Resource, position and user filters become EXISTS subqueries
	 * on the relation tables, linked through role_id = eiam_role.uuid.
	 */
	@Override
	public PageResult<RoleDTO> page(RoleDTO entity) {
		QueryWrapper queryWrapper = new QueryWrapper();
		queryWrapper.orderByDesc("create_time");
		queryWrapper.eq("is_delete", CommonDeleteEnum.NORMAL.getCode());
		queryWrapper.eq("tenant_no", entity.getTenantNo());
		queryWrapper.eq(CuscStringUtils.isNotEmpty(entity.getApplicationId()), "application_id", entity.getApplicationId());
		queryWrapper.eq(entity.getRoleType()!=null, "role_type", entity.getRoleType());
		queryWrapper.eq(entity.getStatus() != null, "status", entity.getStatus());
		queryWrapper.eq(CuscStringUtils.isNotEmpty(entity.getParentId()), "parent_id", entity.getParentId());
		queryWrapper.like(CuscStringUtils.isNotEmpty(entity.getRoleCode()), "role_code", entity.getRoleCode());
		queryWrapper.like(CuscStringUtils.isNotEmpty(entity.getRoleName()), "role_name", entity.getRoleName());
		queryWrapper.eq(entity.getId() != null, "id", entity.getId());
		//资源组查询角色
		if(!CollectionUtils.isEmpty(entity.getResourceUuidList())) {
			// 参数以占位符绑定，{0} 为租户号，其后为各资源id
			List<Object> existsParams = new ArrayList<>();
			existsParams.add(entity.getTenantNo());
			 StringBuilder existsSql = new StringBuilder();
	        // Each resource uuid gets a placeholder numbered by its index in the parameter list.
	        // With tenant T and resources [a, b], the parameters are [T, a, b] and the text
	        // becomes "{1},{2},".
	        for (String resUuid: entity.getResourceUuidList()) {
	        	existsSql.append("{");
	        	existsSql.append(existsParams.size());
	        	existsSql.append("},");
	        	existsParams.add(resUuid);
	        }
	        // The trailing comma is removed, giving "{1},{2}". The loop runs only when the list is
	        // non-empty, so there is always a character to remove.
	        existsSql.deleteCharAt(existsSql.length()-1);
			 queryWrapper.exists("select 1 from eiam_role_resource where is_delete = 0 and role_id = eiam_role.uuid and tenant_no = {0} and resource_id in  (" + existsSql + ")", existsParams.toArray());
		}
		//岗位组查询角色
		if(CuscStringUtils.isNotEmpty(entity.getPositionId())) {
			queryWrapper.exists("select 1 from eiam_position_role where is_delete = 0 and role_id = eiam_role.uuid and tenant_no = {0} and  position_id = {1}", entity.getTenantNo(), entity.getPositionId());
		}
		//用户组查询角色
		if(CuscStringUtils.isNotEmpty(entity.getUserId())) {
			queryWrapper.exists("select 1 from eiam_user_role where is_delete = 0 and role_id = eiam_role.uuid and tenant_no = {0} and user_id = {1}", entity.getTenantNo(), entity.getUserId());
		}
		// The current page and page size come from the DTO, and the resulting page is mapped to
		// RoleDTO by PageHelper.convert.
		Page<RolePO> page = (Page) page(new Page(entity.getCurrPage(), entity.getPageSize()), queryWrapper);
		return PageHelper. convert(page, RoleDTO. class);
	}

	/**
	 * Lists live roles in the tenant, newest first. The name is matched with LIKE, while code,
	 * uuid, application, type, scene, status and parent are exact matches, each applied only when
	 * set.
	 */
	@Override
	public List<RoleSimpleDTO> query(RoleDTO entity) {
		QueryWrapper queryWrapper = new QueryWrapper();
		queryWrapper.eq("is_delete", CommonDeleteEnum.NORMAL.getCode());
		queryWrapper.eq("tenant_no", entity.getTenantNo());
		queryWrapper.orderByDesc("create_time");
		queryWrapper.like(CuscStringUtils.isNotEmpty(entity.getRoleName()), "role_name", entity.getRoleName());
		queryWrapper.eq(CuscStringUtils.isNotEmpty(entity.getRoleCode()), "role_code", entity.getRoleCode());
		queryWrapper.eq(CuscStringUtils.isNotEmpty(entity.getUuid()), "uuid", entity.getUuid());
		queryWrapper.eq(CuscStringUtils.isNotEmpty(entity.getApplicationId()), "application_id", entity.getApplicationId());
		queryWrapper.eq(entity.getRoleType()!=null, "role_type",entity.getRoleType());
		queryWrapper.eq(entity.getRoleScene() != null, "role_scene",entity.getRoleScene());
		queryWrapper.eq(entity.getStatus() != null, "status",entity.getStatus());
		queryWrapper.eq(CuscStringUtils.isNotEmpty(entity.getParentId()), "parent_id",entity.getParentId());
		List<RolePO> recordList = list(queryWrapper);
		return getRoleSimple(recordList);
	}

	/**
	 * Converts whatever getPoByUuid returns, so a missing or deleted role is passed to the
	 * converter as null.
	 */
	@Override
	public RoleDTO getByUuid(RoleDTO bean) {
		RolePO rolePO = getPoByUuid(bean.getUuid(),bean.getTenantNo());
		return RoleConverter.INSTANCE.poToDto(rolePO);
	}

	/**
	 * Returns the live roles in the tenant whose uuid is in the given list.
	 */
	@Override
	public List<RoleSimpleDTO> getByUuids(RoleDTO entity) {
		QueryWrapper queryWrapper = new QueryWrapper();
		queryWrapper.in("uuid", entity.getUuidList());
		queryWrapper.eq("is_delete", CommonDeleteEnum.NORMAL.getCode());
		queryWrapper.eq("tenant_no", entity.getTenantNo());
		List<RolePO> recordList = list(queryWrapper);
		return getRoleSimple(recordList);
	}

	@Override
	public List<RoleDTO> queryRoleByUserId(UserRoleDTO entity) {
		return baseMapper.queryRoleByUserId(entity);
	}

	/**
	 * Finds live roles in the tenant that have exactly this name. It is usable as a duplicate
	 * check that skips the role being edited.
	 */
	@Override
	public List<RoleSimpleDTO> queryRoleByName(RoleDTO entity) {
		QueryWrapper queryWrapper = new QueryWrapper();
		queryWrapper.eq("is_delete", CommonDeleteEnum.NORMAL.getCode());
		queryWrapper.eq("tenant_no", entity.getTenantNo());
		queryWrapper.eq("role_name", entity.getRoleName());
		// Excludes the given id and uuid, each only when present.
		queryWrapper.ne(entity.getId() != null, "id", entity.getId());
		queryWrapper.ne(CuscStringUtils.isNotEmpty(entity.getUuid()), "uuid", entity.getUuid());
		List<RolePO> recordList = list(queryWrapper);
		return getRoleSimple(recordList);
	}

	/**
	 * Sets a live role's status to disabled. The DTO returned is built from the row as read before
	 * the change, so it shows the old status.
	 */
	@Override
	public RoleDTO frozen(RoleDTO bean) {
		RolePO rolePO = getPoByUuid(bean.getUuid(),bean.getTenantNo());
		if(rolePO == null) {
			throw new CuscUserException(ResponseCode.ROLE_INVALID.getCode(), ResponseCode.ROLE_INVALID.getMsg());
		}
		RolePO tmpBean = new RolePO();
		tmpBean.setId(rolePO.getId());
		tmpBean.setStatus(CommonStatusEnum.DISABLE.getCode());
		updateById(tmpBean);
		return RoleConverter.INSTANCE.poToDto(rolePO);
	}

	/**
	 * Mirror of frozen that sets the status to enabled. Its result likewise shows the status from
	 * before the update.
	 */
	@Override
	public RoleDTO unfreeze(RoleDTO bean) {
		RolePO rolePO = getPoByUuid(bean.getUuid(),bean.getTenantNo());
		if(rolePO == null) {
			throw new CuscUserException(ResponseCode.ROLE_INVALID.getCode(), ResponseCode.ROLE_INVALID.getMsg());
		}
		RolePO tmpBean = new RolePO();
		tmpBean.setId(rolePO.getId());
		tmpBean.setStatus(CommonStatusEnum.ENABLE.getCode());
		updateById(tmpBean);
		return RoleConverter.INSTANCE.poToDto(rolePO);
	}

	/**
	 * Duplicate-name check shared by add and update. Unlike query, it matches the name exactly and
	 * can exclude an id. A non-empty result means a clash.
	 */
	private List<RoleSimpleDTO> queryRoleByParams(RoleDTO entity) {
		QueryWrapper queryWrapper = new QueryWrapper();
		queryWrapper.eq("is_delete", CommonDeleteEnum.NORMAL.getCode());
		queryWrapper.orderByDesc("create_time");
		queryWrapper.eq("tenant_no", entity.getTenantNo());
		queryWrapper.eq(CuscStringUtils.isNotEmpty(entity.getRoleName()), "role_name", entity.getRoleName());
		queryWrapper.eq(CuscStringUtils.isNotEmpty(entity.getRoleCode()), "role_code", entity.getRoleCode());
		queryWrapper.eq(CuscStringUtils.isNotEmpty(entity.getUuid()), "uuid", entity.getUuid());
		queryWrapper.eq(CuscStringUtils.isNotEmpty(entity.getApplicationId()), "application_id", entity.getApplicationId());
		queryWrapper.ne(entity.getId() != null, "id", entity.getId());
		return getRoleSimple(list(queryWrapper));

	}

	/**
	 * Fetches the live role with this uuid in the tenant, or null. Deleted rows are never
	 * returned, so every caller sees a deleted role as missing.
	 */
	private RolePO getPoByUuid(String uuid,String tenantNo) {
		QueryWrapper queryWrapper = new QueryWrapper();
		queryWrapper.eq("uuid", uuid);
		queryWrapper.eq("is_delete", CommonDeleteEnum.NORMAL.getCode());
		queryWrapper.eq("tenant_no", tenantNo);
		return (RolePO) getOne(queryWrapper);
	}

	/**
	 * Copies same-named properties of each entity into a new RoleSimpleDTO, keeping the input
	 * order. An empty input gives an empty list.
	 */
	private List<RoleSimpleDTO> getRoleSimple(List<RolePO> recordList) {
		List<RoleSimpleDTO> retList = new ArrayList<>();
		for(RolePO role : recordList) {
			RoleSimpleDTO rsDto = new RoleSimpleDTO();
			BeanUtils.copyProperties(role, rsDto);
			retList.add(rsDto);
		}
		return retList;
	}
	
}

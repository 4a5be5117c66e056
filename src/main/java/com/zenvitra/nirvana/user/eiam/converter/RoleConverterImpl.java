/*
 * Maps role records between the persistence entity and the DTO by copying the same seventeen
 * fields one setter at a time. Lists of entities are converted by applying the single-entity
 * mapping to each element. Every method returns null for a null argument instead of throwing, so
 * callers must handle a null result. Values are assigned as they are, with no conversion,
 * defaulting or validation.
 */
package com.zenvitra.nirvana.user.eiam.converter;

import com.zenvitra.nirvana.user.eiam.dao.entity.RolePO;
import com.zenvitra.nirvana.user.eiam.dto.RoleDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 角色转换接口
 * </p>
 */
public class RoleConverterImpl implements RoleConverter {
    @Override
    public RoleDTO poToDto( RolePO bean ) {

        // A null entity maps to null rather than to an empty DTO.
        if ( bean == null ) {
            return null;
        }

        RoleDTO roleDTO = new RoleDTO();

        roleDTO.setId( bean.getId() );
        roleDTO.setUuid( bean.getUuid() );
        roleDTO.setIsDelete( bean.getIsDelete() );
        roleDTO.setCreateTime( bean.getCreateTime() );
        roleDTO.setUpdateTime( bean.getUpdateTime() );
        roleDTO.setCreator( bean.getCreator() );
        roleDTO.setOperator( bean.getOperator() );
        roleDTO.setRoleScene( bean.getRoleScene() );
        roleDTO.setRoleType( bean.getRoleType() );
        roleDTO.setRoleCode( bean.getRoleCode() );
        roleDTO.setRoleName( bean.getRoleName() );
        roleDTO.setDescription( bean.getDescription() );
        roleDTO.setParentId( bean.getParentId() );
        roleDTO.setApplicationId( bean.getApplicationId() );
        roleDTO.setTenantNo( bean.getTenantNo() );
        roleDTO.setStatus( bean.getStatus() );
        roleDTO.setDisplaySort( bean.getDisplaySort() );

        return roleDTO;
    }

    /**
     * Reverse of poToDto over the same fields. The assignment order differs, but that has no
     * effect because each setter writes a separate field.
     */
    @Override
    public RolePO dtoToPo( RoleDTO bean ) {

        if ( bean == null ) {
            return null;
        }

        RolePO rolePO = new RolePO();

        rolePO.setId( bean.getId() );
        rolePO.setIsDelete( bean.getIsDelete() );
        rolePO.setCreateTime( bean.getCreateTime() );
        rolePO.setUpdateTime( bean.getUpdateTime() );
        rolePO.setCreator( bean.getCreator() );
        rolePO.setUuid( bean.getUuid() );
        rolePO.setRoleScene( bean.getRoleScene() );
        rolePO.setRoleType( bean.getRoleType() );
        rolePO.setRoleCode( bean.getRoleCode() );
        rolePO.setRoleName( bean.getRoleName() );
        rolePO.setDescription( bean.getDescription() );
        rolePO.setParentId( bean.getParentId() );
        rolePO.setApplicationId( bean.getApplicationId() );
        rolePO.setTenantNo( bean.getTenantNo() );
        rolePO.setStatus( bean.getStatus() );
        rolePO.setDisplaySort( bean.getDisplaySort() );
        rolePO.setOperator( bean.getOperator() );

        return rolePO;
    }

    @Override
    public List<RoleDTO> poListToDtoList( List<RolePO> list ) {

        // A null list gives null, while an empty list gives a new empty list.
        if ( list == null ) {
            return null;
        }

        // The list is presized to the input length and the output keeps input order. A null
        // element becomes a null entry because poToDto returns null for it, e.g. [a, null, b]
        // gives [dtoA, null, dtoB].
        List<RoleDTO> list1 = new ArrayList<RoleDTO>( list.size() );
        for ( RolePO rolePO : list ) {
            list1.add( poToDto( rolePO ) );
        }

        return list1;
    }
}

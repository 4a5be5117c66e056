/*
 * MapStruct mapper between RolePO and RoleDTO. Its implementation is generated at build time and
 * reached through INSTANCE.
 */
package com.zenvitra.nirvana.user.eiam.converter;

import com.zenvitra.nirvana.user.eiam.dao.entity.RolePO;
import com.zenvitra.nirvana.user.eiam.dto.RoleDTO;

import java.util.List;

import org.mapstruct.Mapper;
import org.mapstruct.factory.Mappers;

/**
 * <p>
 * 角色转换接口
 * </p>
 */
@Mapper
public interface RoleConverter {

    RoleConverter INSTANCE = Mappers.getMapper(RoleConverter.class);

    RoleDTO poToDto(RolePO bean);

    RolePO dtoToPo(RoleDTO bean);

    /**
     * Maps each element with poToDto. DTO-only fields with no RolePO counterpart keep their
     * defaults.
     */
    List<RoleDTO> poListToDtoList(List<RolePO> list);
}

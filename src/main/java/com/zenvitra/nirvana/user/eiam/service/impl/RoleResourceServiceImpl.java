/*
 * Replaces the resource links of one role: in one transaction it soft-deletes every live link of
 * the role in the tenant, then inserts one row for each resource uuid given.
 */
package com.zenvitra.nirvana.user.eiam.service.impl;

import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zenvitra.nirvana.user.eiam.constants.CommonDeleteEnum;
import com.zenvitra.nirvana.user.eiam.dao.RoleResourceDao;
import com.zenvitra.nirvana.user.eiam.dao.entity.RoleResourcePO;
import com.zenvitra.nirvana.user.eiam.dto.RoleResourceDTO;
import com.zenvitra.nirvana.user.eiam.service.IRoleResourceService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class RoleResourceServiceImpl extends ServiceImpl<RoleResourceDao, RoleResourcePO> implements IRoleResourceService {

    @Override
    @Transactional
    public void addBatchResource(RoleResourceDTO bean) {
        // 先解除角色原有的资源关联
        UpdateWrapper<RoleResourcePO> updateWrapper = new UpdateWrapper<>();
        updateWrapper.set("is_delete", CommonDeleteEnum.DELETED.getCode());
        // The update filters on role and tenant only, so live links in every application of the
        // role are marked deleted, not just those of bean's application.
        updateWrapper.eq("role_id", bean.getRoleId());
        updateWrapper.eq("tenant_no", bean.getTenantNo());
        updateWrapper.eq("is_delete", CommonDeleteEnum.NORMAL.getCode());
        update(updateWrapper);
        // A null or empty list ends here, leaving the role with no live links.
        if (CollectionUtils.isEmpty(bean.getResourceUuidList())) {
            return;
        }
        List<RoleResourcePO> list = new ArrayList<>();
        // Duplicate uuids in the list are not merged and produce duplicate rows.
        for (String resourceUuid : bean.getResourceUuidList()) {
            RoleResourcePO po = new RoleResourcePO();
            po.setRoleId(bean.getRoleId());
            po.setResourceId(resourceUuid);
            po.setTenantNo(bean.getTenantNo());
            po.setApplicationId(bean.getApplicationId());
            po.setCreator(bean.getCreator());
            list.add(po);
        }
        saveBatch(list);
    }
}

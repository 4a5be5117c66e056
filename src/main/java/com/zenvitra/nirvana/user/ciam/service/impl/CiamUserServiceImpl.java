/*
 * Reads and creates customer users in ciam_user through MyBatis-Plus. getUserByPhoneTenantNo finds
 * one non-deleted user for a phone and tenant and copies it into a DTO. addOrGet reuses that
 * lookup and returns an existing user as is. Otherwise it inserts an enabled user inside one
 * transaction and reads it back through the same query, so both paths return the same shape.
 */
package com.zenvitra.nirvana.user.ciam.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zenvitra.nirvana.user.ciam.dao.CiamUserDao;
import com.zenvitra.nirvana.user.ciam.dao.entity.CiamUserPO;
import com.zenvitra.nirvana.user.ciam.dto.CiamUserDTO;
import com.zenvitra.nirvana.user.ciam.service.ICiamUserService;
import com.zenvitra.nirvana.user.eiam.constants.CommonDeleteEnum;
import com.zenvitra.nirvana.user.eiam.constants.CommonStatusEnum;
import com.zenvitra.nirvana.user.util.CuscStringUtils;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * ServiceImpl supplies getOne and save over CiamUserDao.
 */
@Service
public class CiamUserServiceImpl extends ServiceImpl<CiamUserDao, CiamUserPO> implements ICiamUserService {

    @Override
    public CiamUserDTO getUserByPhoneTenantNo(CiamUserDTO bean) {
        QueryWrapper<CiamUserPO> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("phone_num", bean.getPhoneNum());
        queryWrapper.eq("tenant_no", bean.getTenantNo());
        // Only rows whose del2 equals NORMAL (0) match, so soft-deleted users are ignored and a
        // deleted phone can be added again.
        queryWrapper.eq("del2", CommonDeleteEnum.NORMAL.getCode());
        // Appending limit 1 stops getOne from failing when several rows share the same phone and
        // tenant.
        queryWrapper.last("limit 1");
        CiamUserPO record = getOne(queryWrapper);
        if (record == null) {
            return null;
        }
        CiamUserDTO resp = new CiamUserDTO();
        BeanUtils.copyProperties(record, resp);
        return resp;
    }

    @Override
    @Transactional
    public CiamUserDTO addOrGet(CiamUserDTO bean) {
        CiamUserDTO exist = getUserByPhoneTenantNo(bean);
        if (exist != null) {
            return exist;
        }
        CiamUserPO userPO = new CiamUserPO();
        // A caller-supplied uuid is kept, and an empty one is replaced with a newly generated
        // uuid.
        userPO.setUuid(CuscStringUtils.isEmpty(bean.getUuid()) ? CuscStringUtils.generateUuid() : bean.getUuid());
        userPO.setPhoneNum(bean.getPhoneNum());
        userPO.setTenantNo(bean.getTenantNo());
        // New users start with status ENABLE (1).
        userPO.setStatus(CommonStatusEnum.ENABLE.getCode());
        save(userPO);
        // The row is read back through the filtered query rather than copied from userPO, so the
        // returned DTO reflects what the database stored.
        return getUserByPhoneTenantNo(bean);
    }
}

/*
 * Finds one non-deleted employee user in a tenant by phone, or by user name when the phone is
 * empty. It returns a UserDTO copy tagged with the caller's application id, or null when nothing
 * matches.
 */
package com.zenvitra.nirvana.user.eiam.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.zenvitra.nirvana.user.eiam.constants.CommonDeleteEnum;
import com.zenvitra.nirvana.user.eiam.dao.UserDao;
import com.zenvitra.nirvana.user.eiam.dao.entity.UserPO;
import com.zenvitra.nirvana.user.eiam.dto.UserDTO;
import com.zenvitra.nirvana.user.eiam.service.IUserService;
import com.zenvitra.nirvana.user.util.CuscStringUtils;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

@Service
public class UserServiceImpl extends ServiceImpl<UserDao, UserPO> implements IUserService {

    @Override
    public UserDTO getUser(UserDTO bean) {
        QueryWrapper<UserPO> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("is_delete", CommonDeleteEnum.NORMAL.getCode());
        queryWrapper.eq("tenant_no", bean.getTenantNo());
        // 有手机号时按手机号查询，否则按用户名查询
        if (CuscStringUtils.isNotEmpty(bean.getPhone())) {
            queryWrapper.eq("phone", bean.getPhone());
        } else {
            // Reached when the phone is null or empty, as isNotEmpty treats both alike; the user
            // name is then the only identifying condition.
            queryWrapper.eq("user_name", bean.getUserName());
        }
        // Appending limit 1 to the SQL keeps getOne to a single row when several users in the
        // tenant share the phone or name.
        queryWrapper.last("limit 1");
        UserPO record = getOne(queryWrapper);
        if (record == null) {
            return null;
        }
        UserDTO resp = new UserDTO();
        BeanUtils.copyProperties(record, resp);
        // Set after the copy, so the result carries the request's application id whatever the
        // entity holds.
        resp.setApplicationId(bean.getApplicationId());
        return resp;
    }
}

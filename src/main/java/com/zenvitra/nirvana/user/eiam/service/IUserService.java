package com.zenvitra.nirvana.user.eiam.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zenvitra.nirvana.user.eiam.dao.entity.UserPO;
import com.zenvitra.nirvana.user.eiam.dto.UserDTO;

/**
 * 员工用户业务逻辑接口
 */
public interface IUserService extends IService<UserPO> {

    /**
     * 按租户和手机号（或用户名）查询未删除的用户
     *
     * @param bean 用户
     * @return 用户，不存在时为null
     */
    UserDTO getUser(UserDTO bean);
}

package com.zenvitra.nirvana.user.eiam.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zenvitra.nirvana.user.eiam.dao.entity.UserPO;

/**
 * 员工用户数据处理层接口
 */
public interface UserDao extends BaseMapper<UserPO> {
}

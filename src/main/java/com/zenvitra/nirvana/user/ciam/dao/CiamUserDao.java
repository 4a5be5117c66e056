package com.zenvitra.nirvana.user.ciam.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zenvitra.nirvana.user.ciam.dao.entity.CiamUserPO;

/**
 * 客户用户数据处理层接口
 */
public interface CiamUserDao extends BaseMapper<CiamUserPO> {
}

package com.zenvitra.nirvana.user.ciam.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.zenvitra.nirvana.user.ciam.dao.entity.CiamUserPO;
import com.zenvitra.nirvana.user.ciam.dto.CiamUserDTO;

/**
 * 客户用户业务逻辑接口
 */
public interface ICiamUserService extends IService<CiamUserPO> {

    /**
     * 按手机号和租户查询未删除的用户
     *
     * @param bean 手机号、租户编号
     * @return 用户，不存在时为null
     */
    CiamUserDTO getUserByPhoneTenantNo(CiamUserDTO bean);

    /**
     * 返回手机号在租户下的用户，不存在时新增
     *
     * @param bean 手机号、租户编号，可带uuid
     * @return 用户
     */
    CiamUserDTO addOrGet(CiamUserDTO bean);
}

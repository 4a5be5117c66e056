/*
 * Exposes HTTP POST endpoints under /user/ciam that create, update and read user records. Each
 * endpoint turns its request into a CiamUserPO or a query wrapper, calls ICiamUserService, and
 * copies the results back into CiamUserDTO objects. Queries built here match del2 against the
 * normal code of CommonDeleteEnum, so soft-deleted rows stay out, and list queries sort by
 * u_time2, newest first. The first five endpoints catch any exception, log it and return a generic
 * busy error. The phone and tenant endpoints check required fields up front and let service
 * exceptions propagate.
 */
package com.zenvitra.nirvana.user.ciam.controller;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zenvitra.nirvana.common.result.BeanUtilsHelper;
import com.zenvitra.nirvana.common.result.PageResult;
import com.zenvitra.nirvana.common.result.Response;
import com.zenvitra.nirvana.rds.mybatis.PageHelper;
import com.zenvitra.nirvana.user.ciam.constants.ResponseCode;
import com.zenvitra.nirvana.user.ciam.dao.entity.CiamUserPO;
import com.zenvitra.nirvana.user.ciam.dto.CiamUserDTO;
import com.zenvitra.nirvana.user.ciam.service.ICiamUserService;
import com.zenvitra.nirvana.user.eiam.constants.CommonDeleteEnum;
import com.zenvitra.nirvana.user.util.CuscStringUtils;

import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 测试demo 前端控制器
 * </p>
 *
 */
@RestController
@RequestMapping("/user/ciam")
public class CiamUserController {

    /**
     * Shared logger for the catch blocks of the first five endpoints.
     */
    private static final Logger log = LoggerFactory.getLogger(CiamUserController.class);

    /**
     * Spring injects this field; every endpoint delegates persistence and lookups to this service.
     */
    @Autowired
    ICiamUserService userService;

    @PostMapping("/add")
    @ApiOperation(value = "新增(add)",notes = "测试demo")
    public Response add(CiamUserDTO entity) {
        try{
            CiamUserPO userPO = new CiamUserPO();
            // Copies properties with matching names and compatible types from the DTO onto a fresh
            // entity; fields absent from the request keep their defaults on the entity.
            BeanUtils.copyProperties(entity,userPO);
            return Response.createSuccess(userService.save(userPO));
        }catch (Exception e){
            log.error("测试demo,新增方法执行出错，错误信息为:{}",e);
            return Response.createError("服务忙", Collections.emptyList());
        }
    }

    /**
     * Binds its fields the same way as add; updateById updates the row whose id was copied into
     * the entity.
     */
    @PostMapping("/update")
    @ApiOperation(value = "更新(update)",notes = "测试demo")
    public Response update(CiamUserDTO entity) {
        try{
            CiamUserPO userPO = new CiamUserPO();
            BeanUtils.copyProperties(entity,userPO);
            return Response.createSuccess(userService.updateById(userPO));
        }catch (Exception e){
            log.error("测试demo,更新方法执行出错，错误信息为:{}",e);
            return Response.createError("服务忙", Collections.emptyList());
        }
    }


    /**
     * Returns every non-deleted user, unpaged, newest u_time2 first; on failure the error payload
     * is an empty list.
     */
    @PostMapping("/query")
    @ApiOperation(value = "查询(query)",notes = "测试demo")
    public Response<List<CiamUserDTO>> query(){
        try{
            QueryWrapper queryWrapper = new QueryWrapper<>();
            //对数据进行排序
            queryWrapper.orderByDesc("u_time2");
            // Raw column names are used, so renaming del2 or u_time2 in the table means changing
            // these strings too.
            queryWrapper.eq("del2", CommonDeleteEnum.NORMAL.getCode());
            List<CiamUserPO> list = userService.list(queryWrapper);
            List<CiamUserDTO> result = BeanUtilsHelper.convert(list,CiamUserDTO.class);
            return Response.createSuccess(result);
        }catch (Exception e){
            log.error("测试demo,查询方法执行出错，错误信息为:{}",e);
            return Response.createError("服务忙", Collections.emptyList());
        }
    }

    /**
     * id binds from a request parameter; the del2 condition makes a soft-deleted row
     * indistinguishable from a missing one.
     */
    @PostMapping("/get")
    @ApiOperation(value = "查询(get)",notes = "测试demo")
    public Response<CiamUserDTO> get(long id){
        try{
            QueryWrapper queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("id",id);
            queryWrapper.eq("del2", CommonDeleteEnum.NORMAL.getCode());
            CiamUserPO record = userService.getOne(queryWrapper);
            // No match yields a success response without data rather than an error, so callers
            // must check for empty data.
            if (record == null) {
                return Response.createSuccess();
            }
            CiamUserDTO resp = new CiamUserDTO();
            BeanUtils.copyProperties(record,resp);
            return Response.createSuccess(resp);
        }catch (Exception e){
            log.error("测试demo,查询方法执行出错，错误信息为:{}",e);
            return Response.createError("服务忙", Collections.emptyList());
        }
    }

    /**
     * current is the 1-based page number and size the rows per page, as the MyBatis-Plus Page
     * expects; for example, current 2 with size 10 returns rows 11 to 20 of the sorted,
     * non-deleted set.
     */
    @PostMapping("/page")
    @ApiOperation(value = "分页查询(page)",notes = "测试demo")
    public PageResult<CiamUserDTO> page(long current, long size){
        try{
            QueryWrapper queryWrapper = new QueryWrapper<>();
            //对数据进行排序
            queryWrapper.orderByDesc("u_time2");
            queryWrapper.eq("del2", CommonDeleteEnum.NORMAL.getCode());
            // The cast to Page holds because MyBatis-Plus page returns the page object it was
            // given, now filled with records and a total; PageHelper.convert then maps that page
            // to a PageResult of DTOs.
            Page<CiamUserPO> page = (Page<CiamUserPO>) userService.page(new Page<>(current, size), queryWrapper);
            return PageHelper.convert(page,CiamUserDTO.class);
        }catch (Exception e){
            log.error("测试demo,分页查询方法执行出错，错误信息为:{}",e);
            return PageResult.createError("服务忙");
        }
    }
    /**
     * Reads a JSON body; only phoneNum is required, and tenantNo chooses between a single-tenant
     * lookup and a search across all tenants.
     */
    @PostMapping("/getByPhone")
    @ApiOperation(value = "通过手机号查询用户信息", notes = "通过手机号查询用户信息")
    public Response<List<CiamUserDTO>> getByPhone(@RequestBody CiamUserDTO bean){
        if (CuscStringUtils.isEmpty(bean.getPhoneNum()))
            return Response.createError(ResponseCode.PARAMETER_NOT_NULL.getMsg(),ResponseCode.PARAMETER_NOT_NULL.getCode());
        CiamUserDTO user = null;
        List<CiamUserDTO> retList = null;
        // Only a null tenantNo takes the cross-tenant branch; an empty string still goes to
        // getUserByPhoneTenantNo. When that lookup returns null, retList stays null and the
        // response carries null data, not an empty list.
        if (bean.getTenantNo() != null){
            user = userService.getUserByPhoneTenantNo(bean);
            if (user != null){
                retList = new ArrayList<>();
                retList.add(user);
            }
        } else {
            // Without a tenant, every non-deleted user with this phone number is returned, so one
            // phone can yield several users.
            QueryWrapper queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("phone_num", bean.getPhoneNum());
            queryWrapper.eq("del2", CommonDeleteEnum.NORMAL.getCode());
            retList = BeanUtilsHelper.convert(userService.list(queryWrapper), CiamUserDTO.class);
        }
        return Response.createSuccess(retList);
    }

    /**
     * Both tenantNo and phoneNum must be non-empty, otherwise the parameter-not-null code is
     * returned; the service result is passed back unchanged as the payload.
     */
    @PostMapping("/getByPhoneTenantNo")
    @ApiOperation(value = "通过手机号和租户编号查询用户信息", notes = "通过手机号和租户编号查询用户信息")
    public Response<CiamUserDTO> getByPhoneTenantNo(@RequestBody CiamUserDTO bean){
        if (CuscStringUtils.isEmpty(bean.getTenantNo()) || CuscStringUtils.isEmpty(bean.getPhoneNum()))
            return Response.createError(ResponseCode.PARAMETER_NOT_NULL.getMsg(),ResponseCode.PARAMETER_NOT_NULL.getCode());
        return Response.createSuccess(userService.getUserByPhoneTenantNo(bean));
    }

    /**
     * Applies the same non-empty checks on tenantNo and phoneNum, then delegates to addOrGet,
     * whose result becomes the response payload.
     */
    @PostMapping("/createUser")
    @ApiOperation(value = "实名注册",notes = "创建用户")
    public Response createUser(@RequestBody CiamUserDTO entity) {
        if (CuscStringUtils.isEmpty(entity.getTenantNo()) || CuscStringUtils.isEmpty(entity.getPhoneNum()))
            return Response.createError(ResponseCode.PARAMETER_NOT_NULL.getMsg(),ResponseCode.PARAMETER_NOT_NULL.getCode());
        return Response.createSuccess(userService.addOrGet(entity));
    }
}

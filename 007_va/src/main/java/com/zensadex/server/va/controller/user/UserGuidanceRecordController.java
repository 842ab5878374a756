/*
 * Exposes two endpoints under /userGuidanceRecord that act only on the calling user, whose id
 * comes from getUserId inherited from BaseController, so neither endpoint reads any client input.
 * The POST builds an add DTO and passes it to UserGuidanceRecordService.add, and the GET asks the
 * same service whether a completion record exists.
 */
package com.zensadex.server.va.controller.user;

import com.zensadex.server.va.dto.user.UserGuidanceRecordAddDTO;
import com.zensadex.server.va.service.UserGuidanceRecordService;
import com.zensadex.starter.common.exception.BusinessException;
import com.zensadex.starter.common.web.Result;
import com.zensadex.starter.web.controller.BaseController;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 用户引导页记录接口
 */
@Tag(name = "用户引导页记录接口", description = "用户引导页记录接口")
@Validated
@RestController
@RequestMapping("/userGuidanceRecord")
public class UserGuidanceRecordController extends BaseController {

    private final UserGuidanceRecordService userGuidanceRecordService;

    @Operation(summary = "记录用户引导完成状态", description = "记录用户引导完成状态")
    @PostMapping("/addRecordUserGuidance")
    public Result<Boolean> addRecordUserGuidance() throws BusinessException {
        // Only the user id is set on the DTO, so the service receives an otherwise default object.
        UserGuidanceRecordAddDTO param = new UserGuidanceRecordAddDTO();
        param.setUserId(this.getUserId());
        boolean result = userGuidanceRecordService.add(param);
        // A false from the service becomes a message-less Result.failure() rather than an
        // exception.
        return result ? Result.success(result) : Result.failure();
    }

    @Operation(summary = "查询用户引导记录是否已完成", description = "查询用户引导记录是否已完成 true-存在 false-不存在")
    @GetMapping("/isGuidanceCompleted")
    public Result<Boolean> isGuidanceCompleted() throws BusinessException {
        // Not completed comes back as success(false), not as a failure.
        boolean result = userGuidanceRecordService.isGuidanceCompleted(this.getUserId());
        return Result.success(result);
    }

    @Autowired
    public UserGuidanceRecordController(final UserGuidanceRecordService userGuidanceRecordService) {
        this.userGuidanceRecordService = userGuidanceRecordService;
    }
}

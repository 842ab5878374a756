package com.zensadex.starter.web.filter;

import com.zensadex.starter.common.constant.GlobalConstant;
import com.zensadex.starter.common.context.GlobalUserContextHolder;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Sign-in happens at the gateway, which puts the user id on each request in the header named by
 * zensadex.user-id-header. This filter holds it in GlobalUserContextHolder for the request and
 * clears it when the request ends.
 */
@Component
@Order(GlobalConstant.GLOBAL_UAA_FILTER_ORDER)
public class GlobalUserContextFilter extends OncePerRequestFilter {

    @Value("${zensadex.user-id-header:zensadex-user-id}")
    private String userIdHeader;

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        String userId = request.getHeader(userIdHeader);
        if (StringUtils.isNotBlank(userId)) {
            GlobalUserContextHolder.setUserId(userId.trim());
        }
        try {
            filterChain.doFilter(request, response);
        } finally {
            GlobalUserContextHolder.clear();
        }
    }
}

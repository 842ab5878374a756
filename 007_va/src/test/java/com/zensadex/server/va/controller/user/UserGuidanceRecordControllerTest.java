/*
 * Tests the per-user guidance flag: GET isGuidanceCompleted reads it and POST
 * addRecordUserGuidance sets it, each for the user named in the zensadex-user-id header. Repeated
 * adds must still leave one row, and a request without a user must write nothing.
 */
package com.zensadex.server.va.controller.user;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.zensadex.server.va.entity.UserGuidanceRecordEntity;
import com.zensadex.server.va.mapper.UserGuidanceRecordMapper;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class UserGuidanceRecordControllerTest {

    private static final String USER_HEADER = "zensadex-user-id";

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private UserGuidanceRecordMapper userGuidanceRecordMapper;

    @Test
    void recordsGuidanceOnceForTheUserOfTheRequest() throws Exception {
        // A nanoTime value is numeric, as Long.valueOf below needs, and is new to the database, so
        // the first check must answer false.
        String userId = String.valueOf(System.nanoTime());
        mockMvc.perform(get("/userGuidanceRecord/isGuidanceCompleted").header(USER_HEADER, userId))
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data").value(false));
        // Adding twice answers true both times; the row count below shows that the second call did
        // not insert another row.
        for (int i = 0; i < 2; i++) {
            mockMvc.perform(post("/userGuidanceRecord/addRecordUserGuidance").header(USER_HEADER, userId))
                    .andExpect(jsonPath("$.code").value(200))
                    .andExpect(jsonPath("$.data").value(true));
        }
        mockMvc.perform(get("/userGuidanceRecord/isGuidanceCompleted").header(USER_HEADER, userId))
                .andExpect(jsonPath("$.data").value(true));
        assertThat(userGuidanceRecordMapper.selectCount(new LambdaQueryWrapper<UserGuidanceRecordEntity>()
                .eq(UserGuidanceRecordEntity::getUserId, Long.valueOf(userId)))).isEqualTo(1L);
    }

    @Test
    void refusesToRecordWithoutAUser() throws Exception {
        long before = userGuidanceRecordMapper.selectCount(null);
        // No user header is sent, so the call must fail with code 500; selectCount(null) counts
        // every row to prove nothing was added.
        mockMvc.perform(post("/userGuidanceRecord/addRecordUserGuidance"))
                .andExpect(jsonPath("$.code").value(500));
        assertThat(userGuidanceRecordMapper.selectCount(null)).isEqualTo(before);
    }
}

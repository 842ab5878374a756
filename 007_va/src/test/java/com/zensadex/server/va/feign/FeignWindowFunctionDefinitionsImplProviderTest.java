/*
 * Integration test of the window function definitions provider: it fetches the whole list and one
 * entry by id through MockMvc and checks the JSON envelope. The list holds 13 definitions, and the
 * entry at index 3 is the same RANK row that /one/4 returns, with a formula template that wraps
 * {field} in SUM and a disabled flag of 0. The single entry also carries a functionSpec list of
 * two items, which the list request does not check.
 */
package com.zensadex.server.va.feign;

import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class FeignWindowFunctionDefinitionsImplProviderTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void providerListsAllAndGetsOneWithTemplateAndDisabledFlag() throws Exception {
        mockMvc.perform(get("/provider/windowFunctionDefinitions/list"))
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data", hasSize(13)))
                .andExpect(jsonPath("$.data[3].functionName").value("RANK"))
                .andExpect(jsonPath("$.data[3].formulaTemplate").value("RANK(SUM({field}))"))
                .andExpect(jsonPath("$.data[3].disabled").value(0));
        mockMvc.perform(get("/provider/windowFunctionDefinitions/one/4"))
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data.functionName").value("RANK"))
                .andExpect(jsonPath("$.data.functionSpec", hasSize(2)))
                .andExpect(jsonPath("$.data.formulaTemplate").value("RANK(SUM({field}))"))
                .andExpect(jsonPath("$.data.disabled").value(0));
    }
}

/*
 * Checks the seeded table-computation definitions through the list and single-item endpoints,
 * including the error answer for a non-numeric id.
 */
package com.zensadex.server.va.controller;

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
class WindowFunctionDefinitionsControllerTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void listsTheSeededTableComputationsWithSpecAndDisabledFlag() throws Exception {
        // The seed data fixes these positions: 13 rows, FIRST disabled at index 0 and RUNNING_SUM
        // enabled at index 8 with two spec lines. Adding or reordering seed rows breaks these
        // checks.
        mockMvc.perform(get("/windowFunctionDefinitions/list"))
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data", hasSize(13)))
                .andExpect(jsonPath("$.data[0].functionName").value("FIRST"))
                .andExpect(jsonPath("$.data[0].disabled").value(1))
                .andExpect(jsonPath("$.data[8].functionName").value("RUNNING_SUM"))
                .andExpect(jsonPath("$.data[8].disabled").value(0))
                .andExpect(jsonPath("$.data[8].functionSpec", hasSize(2)));
    }

    @Test
    void getsOneByIdAndRejectsAnIdThatIsNoNumber() throws Exception {
        // Id 9 yields the same RUNNING_SUM found at list index 8; functionSpec[1] is its second
        // spec line, the example.
        mockMvc.perform(get("/windowFunctionDefinitions/getOne/9"))
                .andExpect(jsonPath("$.code").value(200))
                .andExpect(jsonPath("$.data.functionName").value("RUNNING_SUM"))
                .andExpect(jsonPath("$.data.formulaTemplate").value("RUNNING_SUM(SUM({field}))"))
                .andExpect(jsonPath("$.data.functionSpec[1]").value("示例：RUNNING_SUM(SUM([销售额]))"));
        // The path id cannot be converted to a number, so the request fails with code 500;
        // accept-language en picks the English message.
        mockMvc.perform(get("/windowFunctionDefinitions/getOne/abc").header("accept-language", "en"))
                .andExpect(jsonPath("$.code").value(500))
                .andExpect(jsonPath("$.msg").value("Illegal request parameter"));
    }
}

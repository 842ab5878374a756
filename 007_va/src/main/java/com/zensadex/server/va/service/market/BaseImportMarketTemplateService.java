/*
 * Collects the rows a set of market-template ids points to (datasources, datasets with their
 * tables and fields, worksheets and dashboards with their components, plus the folders holding
 * them) and passes them to ImportTemplateResourceService, which imports them for the user. The
 * rows come from one of two places, chosen by the active Spring profile. Under the client profile,
 * importTemplateResource fetches them over HTTP from the configured market service and forwards
 * the caller's auth header. Under any other profile, it builds them locally with
 * getTemplateResources, which reads through GetMarkTemplateResourceService. The fetch and the
 * import run inside one transaction.
 */
package com.zensadex.server.va.service.market;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.zensadex.server.va.dto.market.MarketTemplateRefAddDTO;
import com.zensadex.server.va.enums.EnvEnum;
import com.zensadex.server.va.props.ClientMarketTemplateProperties;
import com.zensadex.server.va.props.JdbcPoolProperties;
import com.zensadex.server.va.service.FileService;
import com.zensadex.server.va.vo.FileInfoVO;
import com.zensadex.server.va.vo.dashboard.DashboardVO;
import com.zensadex.server.va.vo.dataset.DatasetVO;
import com.zensadex.server.va.vo.market.MarkTemplateResourceVO;
import com.zensadex.server.va.vo.market.dashboard.CopyDashboardComponentsVO;
import com.zensadex.server.va.vo.market.dashboard.CopyDashboardFoldVO;
import com.zensadex.server.va.vo.market.dashboard.CopyDashboardVO;
import com.zensadex.server.va.vo.market.dashboard.RefTemplateDashboardVO;
import com.zensadex.server.va.vo.market.dataset.CopyDatasetFoldVO;
import com.zensadex.server.va.vo.market.dataset.CopyDatasetTableFieldVO;
import com.zensadex.server.va.vo.market.dataset.CopyDatasetTableVO;
import com.zensadex.server.va.vo.market.dataset.CopyDatasetVO;
import com.zensadex.server.va.vo.market.datasource.CopyDatasourceFoldVO;
import com.zensadex.server.va.vo.market.datasource.CopyDatasourceVO;
import com.zensadex.server.va.vo.market.query.TemplateResourcesQueryVO;
import com.zensadex.server.va.vo.market.worksheet.CopyWorksheetFoldVO;
import com.zensadex.server.va.vo.market.worksheet.CopyWorksheetVO;
import com.zensadex.starter.common.exception.BusinessException;
import com.zensadex.starter.common.web.Result;
import com.zensadex.starter.common.web.ResultCode;
import com.zensadex.tools.okhttp.client.SimpleHttpClient;
import com.zensadex.tools.okhttp.exception.ClientException;

import io.micrometer.common.util.StringUtils;

import jakarta.servlet.http.HttpServletRequest;

import java.util.List;
import java.util.Objects;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Slf4j
@RequiredArgsConstructor(onConstructor_ = @Autowired)
public class BaseImportMarketTemplateService {

    /**
     * Field-injected, unlike the final collaborators below, which Lombok's generated constructor
     * fills.
     */
    @Autowired
    private Environment environment;

    private final ImportTemplateResourceService importTemplateResourceService;
    private final GetMarkTemplateResourceService markTemplateResourceService;
    private final ClientMarketTemplateProperties clientMarketTemplateProperties;
    private final FileService fileService;
    private final JdbcPoolProperties jdbcPoolProperties;


    /**
     * Rolls back on any Exception, including the checked ClientException and BusinessException
     * declared here. The remote fetch runs inside the same transaction as the import.
     */
    @Transactional(rollbackFor = Exception.class)
    public RefTemplateDashboardVO importTemplateResource(MarketTemplateRefAddDTO data,Long userId, HttpServletRequest request)
            throws BusinessException, ClientException {

        // Compared as one exact string, so a value listing several profiles, such as "client,dev",
        // does not count as the client profile.
        String activeProfile = this.environment.getProperty("spring.profiles.active");

        // Copies only the four id lists from the request. The same query object serves both the
        // remote call and the local lookup, so both paths see identical ids.
        TemplateResourcesQueryVO param = new TemplateResourcesQueryVO();

        param.setDatasourceIds(data.getDatasourceIds());
        param.setDatasetIds(data.getDatasetIds());
        param.setWorksheetIds(data.getWorksheetIds());
        param.setDashboardIds(data.getDashboardIds());


        MarkTemplateResourceVO markTemplateResourceInfo;

        // Only this branch needs the HTTP request. The local branch ignores the request and its
        // headers.
        if (StringUtils.isNotBlank(activeProfile) && EnvEnum.CLIENT.getType().equals(activeProfile)){

            // The caller's token is forwarded unchanged to the market service. A missing or empty
            // header fails here, before any network call is made.
            String zensadexAuth = request.getHeader("Zensadex-Auth");
            if (zensadexAuth == null || zensadexAuth.isEmpty()) {
                throw new ClientException("缺少必要的请求头: Zensadex-Auth");
            }
            log.warn("market_template_base_url:{}", clientMarketTemplateProperties.getMarketTemplateBaseUrl());
            // Joins the base URL and the two path parts with "/". A base of "base" yields
            // "base/market/getTemplateResources".
            String fullUrl = String.join("/",
                    clientMarketTemplateProperties.getMarketTemplateBaseUrl(),
                    "market", "getTemplateResources");
            log.warn("fullUrl:{}", fullUrl);

            String responseDataStr = SimpleHttpClient.newBuilder()
                    .url(fullUrl)
                    .withHeader("Zensadex-Auth", zensadexAuth)
                    .post(param)
                    .asString();

            // The TypeReference keeps the generic type, so getData comes back as a
            // MarkTemplateResourceVO and not as a raw JSON map.
            Result<MarkTemplateResourceVO> responseData = JSONObject.parseObject(
                    responseDataStr,
                    new TypeReference<Result<MarkTemplateResourceVO>>() {}
            );

            // A non-success code from the remote service becomes a BusinessException carrying the
            // remote message, which also rolls back the transaction.
            if (responseData.getCode() != ResultCode.SUCCESS.getCode()) {
                throw new BusinessException(responseData.getMsg());
            }

             // Data can still be null on a success code. The null check after the branch catches
             // that case.
             markTemplateResourceInfo = responseData.getData();
        } else {
             markTemplateResourceInfo = this.getTemplateResources(param);
        }

        // Covers both paths, so the import service never receives a null resource set.
        if (Objects.isNull(markTemplateResourceInfo)) {
            throw new BusinessException("模板资源为空");
        }

        // 导入模板资源
        return importTemplateResourceService.importTemplateResources(data, markTemplateResourceInfo,userId);

    }

    private void uploadFileUserFolder(List<CopyDatasourceVO> copyDatasourceList) throws BusinessException {
        if (copyDatasourceList == null || copyDatasourceList.isEmpty()) {
            return;
        }

        for (CopyDatasourceVO datasource : copyDatasourceList) {
            JSONObject connectRecipe = datasource.getConnectRecipe();
            if (connectRecipe == null) {
                continue;
            }

            JSONObject excelCsvOptions = connectRecipe.getJSONObject("excelCsvOptions");
            if (excelCsvOptions == null) {
                continue;
            }

            String fileName = excelCsvOptions.getString("fileName");
            if (fileName == null) {
                continue;
            }

            // 拼接 OSS 文件路径
            String filePath = jdbcPoolProperties.getOssUrl() + fileName;

            try {
                // 调用文件服务下载 OSS 文件
                FileInfoVO fileInfo = fileService.downloadFile(filePath);

                excelCsvOptions.put("fileName", fileInfo.getFileName());
                connectRecipe.put("excelCsvOptions", excelCsvOptions);
                datasource.setConnectRecipe(connectRecipe);

            } catch (Exception e) {
                log.error("处理OSS文件失败: {}", filePath, e);
                throw new BusinessException("处理OSS文件失败: " + e.getMessage());
            }
        }
    }

    /**
     * Assembles the resource set locally. It loads each kind of item first, then derives folder
     * ids from the loaded items. Each fold list therefore depends on its item list being fetched
     * earlier in this method.
     */
    public MarkTemplateResourceVO getTemplateResources(TemplateResourcesQueryVO param) throws BusinessException {

        // Only the dashboard id list is checked for null. The datasource, dataset and worksheet id
        // lists are passed on as given.
        if (param.getDashboardIds() == null) {
            throw new BusinessException("数据源Ids 不能为空！");
        }

        MarkTemplateResourceVO result = new MarkTemplateResourceVO();

        // The datasource folders and the datasources are both keyed directly by the requested
        // datasource ids.
        List<CopyDatasourceFoldVO> copyDatasourceFoldList = markTemplateResourceService.getCopyDatasourceFoldList(param.getDatasourceIds());
        result.setCopyDatasourceFoldList(copyDatasourceFoldList);

        List<CopyDatasourceVO> copyDatasourceList = markTemplateResourceService.getCopyDatasourceList(param.getDatasourceIds());

        result.setCopyDatasourceList(copyDatasourceList);

        List<CopyDatasetVO> copyDatasetList = markTemplateResourceService.getCopyDatasetList(param.getDatasetIds());
        result.setCopyDatasetList(copyDatasetList);

        // The catalog ids are taken from the datasets actually found, not from the request. They
        // are passed as-is, so repeated or null catalog ids are not filtered here.
        List<Long> categoryIds = copyDatasetList.stream().map(DatasetVO::getCatalogId).toList();
        List<CopyDatasetFoldVO> copyDatasetFoldList = markTemplateResourceService.getCopyDatasetFoldList(categoryIds);
        result.setCopyDatasetFoldList(copyDatasetFoldList);

        // The tables and fields are fetched by dataset id, not by the tables found, so they cover
        // every requested dataset.
        List<CopyDatasetTableVO> copyDatasetTableList = markTemplateResourceService.getCopyDatasetTableList(param.getDatasetIds());
        result.setCopyDatasetTableList(copyDatasetTableList);

        List<CopyDatasetTableFieldVO> copyDatasetTableFieldList = markTemplateResourceService.getCopyDatasetTableFieldList(param.getDatasetIds());
        result.setCopyDatasetTableFieldList(copyDatasetTableFieldList);

        List<CopyWorksheetVO> copyWorksheetList = markTemplateResourceService.getCopyWorksheetList(param.getWorksheetIds());
        result.setCopyWorksheetList(copyWorksheetList);

        // Worksheet folders are resolved the same way as the dataset catalogs, from the folderId
        // of each loaded worksheet.
        List<Long> folderIds = copyWorksheetList.stream().map(CopyWorksheetVO::getFolderId).toList();
        List<CopyWorksheetFoldVO> copyWorksheetFoldList = markTemplateResourceService.getCopyWorksheetFoldList(folderIds);
        result.setCopyWorksheetFoldList(copyWorksheetFoldList);

        List<CopyDashboardVO> copyDashboardList = markTemplateResourceService.getCopyDashboardList(param.getDashboardIds());
        result.setCopyDashboardList(copyDashboardList);

        // The dashboard folders come from the loaded dashboards' foldId values. The components are
        // then fetched by the requested dashboard ids.
        List<Long> dashboardFoldIds = copyDashboardList.stream().map(DashboardVO::getFoldId).toList();
        List<CopyDashboardFoldVO> copyDashboardFoldList = markTemplateResourceService.getCopyDashboardFoldList(dashboardFoldIds);
        result.setCopyDashboardFoldList(copyDashboardFoldList);

        List<CopyDashboardComponentsVO> copyDashboardComponentsList = markTemplateResourceService.getCopyDashboardComponentsList(param.getDashboardIds());
        result.setCopyDashboardComponentList(copyDashboardComponentsList);

        return result;
    }


}

/*
 * Wraps message-center and workflow calls for message templates. The size checks hand attachments
 * and content to MessageUtils. sendMessages sends one MessageInfo as a one-element batch and turns
 * the returned map into an OperationResult. parseTplContent loads the bill from cache and asks the
 * workflow repository service to fill in the template's expressions. That service is looked up
 * once per instance and reused.
 */
package kd.bos.dms.business.entityservice.msg;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.lang.Lang;
import kd.bos.message.utils.MessageUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.workflow.engine.RepositoryService;
import kd.bos.workflow.engine.impl.calculator.ExpressionParseResult;
import kd.bos.workflow.engine.impl.cmd.startup.BusinessModelVariableScope;
import kd.bos.workflow.engine.msg.info.MessageInfo;
import kd.bos.workflow.service.WorkflowService;
import kd.bos.workflow.service.impl.ServiceFactory;

public class MsgTplEntityService {
    /**
     * Null until the first parseTplContent call, when getRepositoryService fills it in.
     */
    private RepositoryService repositoryService;

    /**
     * 判断消息附件是否超出规定大小
     */
    public boolean isMessageAttachmentLimit(List<byte[]> attachments) {
        return MessageUtils.isAttachmentBeyondLimit(attachments);
    }

    /**
     * 判断消息内容是否超出规定大小
     * @param content 消息内容
     */
    public boolean isMessageContentLimit(ILocaleString content) {
        return MessageUtils.isMessageContentBeyondLimit(content);
    }

    public OperationResult sendMessages(MessageInfo messageInfo){
        OperationResult result = new OperationResult();

        try {
            // The batch API is given a singleton list; the code reads "success" from the result
            // and, on failure, "data" then "failMsgs", a map keyed by MessageInfo.
            Map<String,Object> sendResultMap = MessageCenterServiceHelper.batchSendMessages(Collections.singletonList(messageInfo));
            // Unboxing cast: a missing "success" key throws NullPointerException, which the catch
            // below turns into the generic failure message.
            boolean isSuccess = (boolean) sendResultMap.get("success");
            result.setSuccess(isSuccess);

            if(!isSuccess){
                Map<String,Object> dataMap = (Map<String, Object>) sendResultMap.get("data");
                Map<MessageInfo,String> failMsgs = (Map<MessageInfo, String>) dataMap.get("failMsgs");
                // The failure text is looked up by the same messageInfo instance that was sent; if
                // it has no entry, the message is null.
                result.setMessage(failMsgs.get(messageInfo));
            }else{
                result.setMessage(ResManager.loadKDString("发送成功。","MsgTplEntityService_0",
                        "bos-dms-business",new Object[]{}));
            }
        }catch (Exception e){
            // Any exception, including bad casts in the result map, gives success false with a
            // localized contact-the-administrator text; the exception itself is not kept.
            result.setSuccess(false);
            result.setMessage(ResManager.loadKDString("发送失败，请联系管理员！","MsgTplEntityService_1",
                    "bos-dms-business",new Object[]{}));
        }
        return result;
    }

    /**
     * 解析消息模板
     * @param billId 单据ID
     * @param formNumber 表单编码
     * @param lang 语言
     * @param tplContent 消息模板内容
     * @return 模板内容解析文本
     */
    public String parseTplContent(Object billId, String formNumber, Lang lang, String tplContent) {
        DynamicObject entityDynamic = BusinessDataServiceHelper.loadSingleFromCache(billId, formNumber);
        BusinessModelVariableScope variableScope = new BusinessModelVariableScope(entityDynamic);
        variableScope.setTransientVariable("apptype", null);
        // The parser receives the enum constant name of lang; a null lang throws here.
        variableScope.setTransientVariable("lang", lang.name());
        // billId is passed as String.valueOf, so a null id becomes the text "null".
        ExpressionParseResult result = getRepositoryService().getMsgTemplateParseValuesCmd(String.valueOf(billId), formNumber, tplContent, variableScope);
        return result.getParsedContent();
    }

    private RepositoryService getRepositoryService(){
        if (repositoryService == null) {
            repositoryService = ((WorkflowService)ServiceFactory.getService("WorkflowService")).getRepositoryService();
        }
        return repositoryService;
    }
}

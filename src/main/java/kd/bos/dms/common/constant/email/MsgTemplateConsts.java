/*
 * Constants of email message templates; EmailDomainService implements it and reads none yet.
 */
package kd.bos.dms.common.constant.email;

public interface MsgTemplateConsts {
}

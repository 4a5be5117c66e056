-- 用户认证与身份服务表结构（启动时执行，已存在则跳过）
-- 删除标识：0 正常，1 已删除；状态：1 启用，2 停用

CREATE TABLE IF NOT EXISTS ciam_user (
    id        BIGINT AUTO_INCREMENT PRIMARY KEY,
    uuid      VARCHAR(64) NOT NULL,
    phone_num VARCHAR(32) NOT NULL,
    tenant_no VARCHAR(64) NOT NULL,
    status    INT         NOT NULL DEFAULT 1,
    del2      TINYINT     NOT NULL DEFAULT 0,
    u_time2   DATETIME    NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    KEY idx_ciam_user_phone (phone_num, tenant_no)
);

CREATE TABLE IF NOT EXISTS eiam_user (
    id        BIGINT AUTO_INCREMENT PRIMARY KEY,
    uuid      VARCHAR(64) NOT NULL,
    user_name VARCHAR(64),
    phone     VARCHAR(32),
    password  VARCHAR(256),
    status    INT         NOT NULL DEFAULT 1,
    tenant_no VARCHAR(64) NOT NULL,
    is_delete TINYINT     NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS eiam_role (
    id             BIGINT AUTO_INCREMENT PRIMARY KEY,
    uuid           VARCHAR(64) NOT NULL,
    is_delete      TINYINT     NOT NULL DEFAULT 0,
    create_time    DATETIME    NOT NULL DEFAULT CURRENT_TIMESTAMP,
    update_time    DATETIME    NOT NULL DEFAULT CURRENT_TIMESTAMP ON UPDATE CURRENT_TIMESTAMP,
    creator        VARCHAR(64),
    operator       VARCHAR(64),
    role_scene     INT,
    role_type      INT,
    role_code      VARCHAR(64),
    role_name      VARCHAR(128),
    description    VARCHAR(512),
    parent_id      VARCHAR(64),
    application_id VARCHAR(64),
    tenant_no      VARCHAR(64) NOT NULL,
    status         INT         NOT NULL DEFAULT 1,
    display_sort   INT
);

CREATE TABLE IF NOT EXISTS eiam_role_resource (
    id             BIGINT AUTO_INCREMENT PRIMARY KEY,
    role_id        VARCHAR(64) NOT NULL,
    resource_id    VARCHAR(64) NOT NULL,
    tenant_no      VARCHAR(64) NOT NULL,
    application_id VARCHAR(64),
    creator        VARCHAR(64),
    is_delete      TINYINT     NOT NULL DEFAULT 0,
    create_time    DATETIME    NOT NULL DEFAULT CURRENT_TIMESTAMP
);

CREATE TABLE IF NOT EXISTS eiam_user_role (
    id        BIGINT AUTO_INCREMENT PRIMARY KEY,
    user_id   VARCHAR(64) NOT NULL,
    role_id   VARCHAR(64) NOT NULL,
    tenant_no VARCHAR(64) NOT NULL,
    is_delete TINYINT     NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS eiam_position_role (
    id          BIGINT AUTO_INCREMENT PRIMARY KEY,
    position_id VARCHAR(64) NOT NULL,
    role_id     VARCHAR(64) NOT NULL,
    tenant_no   VARCHAR(64) NOT NULL,
    is_delete   TINYINT     NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS eiam_resource (
    id             BIGINT AUTO_INCREMENT PRIMARY KEY,
    uuid           VARCHAR(64)  NOT NULL,
    application_id VARCHAR(64)  NOT NULL,
    url            VARCHAR(512) NOT NULL,
    is_delete      TINYINT      NOT NULL DEFAULT 0
);

-- 应用配置：token期限、续期时间（秒），单点登录，短信限制与平台参数，密码错误锁定
CREATE TABLE IF NOT EXISTS eiam_application (
    id                  BIGINT AUTO_INCREMENT PRIMARY KEY,
    application_code    VARCHAR(64) NOT NULL,
    access_token_term   INT,
    refresh_token_term  INT,
    renewal_token_time  INT,
    is_device_login     INT,
    sms_total_limit     INT,
    sms_interval_limit  INT,
    sms_platform_key    VARCHAR(128),
    sms_signature_code  VARCHAR(128),
    pws_error_lock_num  INT,
    pws_error_lock_term INT,
    pws_error_lock_time INT,
    is_delete           TINYINT     NOT NULL DEFAULT 0
);
